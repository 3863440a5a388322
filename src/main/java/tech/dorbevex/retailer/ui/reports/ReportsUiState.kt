/*
 * Holds one immutable reports screen state: loading, paging and offline flags, an optional error,
 * the orders and ledger lists each with its own cursor and has-more flag, and an optional summary.
 */
package tech.dorbevex.retailer.ui.reports

import tech.dorbevex.retailer.core.model.LedgerEntryDto
import tech.dorbevex.retailer.core.model.OrderItemDto

/**
 * Defaults describe a first load: isLoading is true, lists are empty, and cursors, error and
 * summary are null.
 */
data class ReportsUiState(
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val isOffline: Boolean = false,
    val errorMessage: String? = null,
    val orders: List<OrderItemDto> = emptyList(),
    val ordersCursor: String? = null,
    val ordersHasMore: Boolean = false,
    val ledger: List<LedgerEntryDto> = emptyList(),
    val ledgerCursor: String? = null,
    val ledgerHasMore: Boolean = false,
    val summary: HonestReportsSummary? = null,
)
