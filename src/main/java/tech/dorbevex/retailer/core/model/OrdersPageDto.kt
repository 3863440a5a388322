/*
 * Serializable page of order items; nextCursor defaults to null when absent from decoded input.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrdersPageDto(
    val items: List<OrderItemDto>,
    val limit: Int,
    val hasMore: Boolean,
    val nextCursor: String? = null,
)
