/*
 * Serializable request body for a profile email send, where email defaults to null.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ProfileEmailSendRequest(
    val email: String? = null,
)
