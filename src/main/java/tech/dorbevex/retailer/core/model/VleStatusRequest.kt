/*
 * Serializable wrapper holding one required vleId string, with no default value.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class VleStatusRequest(
    val vleId: String,
)
