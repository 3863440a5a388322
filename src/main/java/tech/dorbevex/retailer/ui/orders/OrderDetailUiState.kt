/*
 * Snapshot of the order detail screen: the load and refresh flags, the offline and error state,
 * and the fetched order.
 */
package tech.dorbevex.retailer.ui.orders

import tech.dorbevex.retailer.core.model.OrderItemDto

data class OrderDetailUiState(
    val orderId: String = "",
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isOffline: Boolean = false,
    val errorMessage: String? = null,
    val order: OrderItemDto? = null,
)
