/*
 * Immutable snapshot of the orders screen: kind filter, first-load and paging flags, offline or
 * error details, loaded rows and the next-page cursor.
 */
package tech.dorbevex.retailer.ui.orders

import tech.dorbevex.retailer.core.model.OrderItemDto
import tech.dorbevex.retailer.core.model.OrderKind

data class OrdersUiState(
    val selectedKind: OrderKind? = null,
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val isOffline: Boolean = false,
    val errorMessage: String? = null,
    val items: List<OrderItemDto> = emptyList(),
    val hasMore: Boolean = false,
    val nextCursor: String? = null,
)
