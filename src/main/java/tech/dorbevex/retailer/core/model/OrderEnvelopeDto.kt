/*
 * Wraps one OrderItemDto, matching a payload that nests the order under an "order" key.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderEnvelopeDto(val order: OrderItemDto)
