/*
 * Serializable status reply whose state, approval and message strings are all required, with no
 * defaults.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class VleStatusResponseDto(
    val state: String,
    val approval: String,
    val message: String,
)
