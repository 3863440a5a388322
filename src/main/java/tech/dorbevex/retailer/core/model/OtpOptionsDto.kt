/*
 * Serializable whatsapp and email flags, each false when missing from decoded input.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OtpOptionsDto(
    val whatsapp: Boolean = false,
    val email: Boolean = false,
)
