/*
 * Wraps a single id string in a type that kotlinx.serialization can encode and decode.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CashfreeIdRequest(
    val id: String
)
