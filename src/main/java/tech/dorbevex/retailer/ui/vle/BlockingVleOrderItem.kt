/*
 * Shows an order item as a blocking-order card in a list, passing along its reference, status and
 * message.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tech.dorbevex.retailer.core.model.OrderItemDto

@Composable
internal fun LazyItemScope.BlockingVleOrderItem(
    blocking: OrderItemDto,
    onOpenOrderDetail: (String) -> Unit,
) {
    // The open-order callback passes blocking.id, not orderReference. It is rebuilt when either
    // the callback or the item changes, so it never opens a stale order.
    BlockingVleOrderCard(
        orderReference = blocking.orderReference,
        status = blocking.status,
        message = blocking.message,
        onOpenOrder = remember(onOpenOrderDetail, blocking) {
            { onOpenOrderDetail(blocking.id) }
        },
    )
}
