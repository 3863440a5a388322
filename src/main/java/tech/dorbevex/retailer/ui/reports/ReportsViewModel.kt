/*
 * Exposes the Reports tab state as a single StateFlow that two operations update. refresh fetches
 * the first page of orders and of the ledger at the same time and replaces the lists, cursors and
 * summary only when both succeed; otherwise it keeps the earlier data and records an error.
 * loadMoreRecords then continues from the saved cursors, appends a page to each list that still
 * has more, and recomputes the summary over everything loaded so far.
 */
package tech.dorbevex.retailer.ui.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.data.repository.RetailerRepository
import tech.dorbevex.retailer.data.repository.WalletRepository

/**
 * Drives the Reports tab: quick stats computed as pure derivations of the
 * freshly fetched order + ledger pages (see [computeHonestReportsSummary]),
 * paginated orders, and the wallet ledger.
 */
@HiltViewModel
class ReportsViewModel @Inject constructor(
    private val retailerRepository: RetailerRepository,
    private val walletRepository: WalletRepository,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so fields not named in a given copy keep their
     * current values.
     */
    private val _uiState = MutableStateFlow(ReportsUiState())
    val uiState: StateFlow<ReportsUiState> = _uiState.asStateFlow()

    /**
     * The first load passes initial = true, so the full-screen loading flag can be set before any
     * summary exists.
     */
    init { refresh(initial = true) }

    fun refresh(initial: Boolean = false) {
        viewModelScope.launch {
            _uiState.update {
                // The loading flag is set only on the first load with no summary yet, so a later
                // refresh keeps showing the old stats and the old error until a result arrives.
                it.copy(
                    isLoading = initial && it.summary == null,
                    isOffline = false,
                    errorMessage = if (initial) null else it.errorMessage,
                )
            }
            // Both requests start before either is awaited, so they run concurrently and the order
            // of the two awaits does not change the total wait.
            val ordersDeferred = async { retailerRepository.getOrders(PAGE_SIZE, null, null, null) }
            val ledgerDeferred = async { walletRepository.getLedger(PAGE_SIZE, null) }
            val ordersResult = ordersDeferred.await()
            val ledgerResult = ledgerDeferred.await()

            // A partial success is discarded, so the lists and summary always come from the same
            // refresh.
            if (ordersResult is ApiResult.Success && ledgerResult is ApiResult.Success) {
                val orders = ordersResult.data
                val ledger = ledgerResult.data
                val summary = computeHonestReportsSummary(
                    walletBalancePaise = ledger.walletBalance,
                    orders = orders.items,
                    ordersHasMore = orders.hasMore,
                    ledger = ledger.items,
                    ledgerHasMore = ledger.hasMore,
                )
                _uiState.update {
                    it.copy(
                        isLoading = false, isOffline = false, errorMessage = null,
                        orders = orders.items, ordersCursor = orders.nextCursor, ordersHasMore = orders.hasMore,
                        ledger = ledger.items, ledgerCursor = ledger.nextCursor, ledgerHasMore = ledger.hasMore,
                        summary = summary,
                    )
                }
            } else {
                // An orders error takes precedence over a ledger error; if neither result is an
                // Error, isOffline becomes false and the generic message is shown.
                val error = (ordersResult as? ApiResult.Error) ?: (ledgerResult as? ApiResult.Error)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isOffline = error?.isOffline == true,
                        errorMessage = error?.message ?: "Failed to load reports data.",
                    )
                }
            }
        }
    }

    /**
     * Append the next pages of BOTH the order history and the ledger (whichever
     * still has more) and recompute the stats over the union.
     */
    fun loadMoreRecords() {
        val current = _uiState.value
        // Returns early when a load-more is already running or when neither list has further
        // pages.
        if (current.isLoadingMore || (!current.ordersHasMore && !current.ledgerHasMore)) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true) }

            var newOrders = current.orders
            var newOrdersCursor = current.ordersCursor
            var newOrdersHasMore = current.ordersHasMore
            // A null cursor means nothing is fetched for that list, even when hasMore is true.
            if (newOrdersHasMore && newOrdersCursor != null) {
                val moreOrders = retailerRepository.getOrders(PAGE_SIZE, newOrdersCursor, null, null)
                // On failure the list, cursor and hasMore stay as they were, so the next call
                // requests the same cursor again, and no error is shown.
                if (moreOrders is ApiResult.Success) {
                    // distinctBy keeps the first occurrence, so an id already loaded wins over a
                    // repeat of it on the new page.
                    newOrders = (newOrders + moreOrders.data.items).distinctBy { it.id }
                    newOrdersCursor = moreOrders.data.nextCursor
                    newOrdersHasMore = moreOrders.data.hasMore
                }
            }

            var newLedger = current.ledger
            var newLedgerCursor = current.ledgerCursor
            var newLedgerHasMore = current.ledgerHasMore
            // The balance falls back to the last summary's value, or 0 when there is no summary,
            // and changes only when a new ledger page arrives.
            var balance = current.summary?.walletBalancePaise ?: 0L
            if (newLedgerHasMore && newLedgerCursor != null) {
                val moreLedger = walletRepository.getLedger(PAGE_SIZE, newLedgerCursor)
                if (moreLedger is ApiResult.Success) {
                    newLedger = (newLedger + moreLedger.data.items).distinctBy { it.id }
                    newLedgerCursor = moreLedger.data.nextCursor
                    newLedgerHasMore = moreLedger.data.hasMore
                    balance = moreLedger.data.walletBalance
                }
            }

            val summary = computeHonestReportsSummary(
                walletBalancePaise = balance,
                orders = newOrders, ordersHasMore = newOrdersHasMore,
                ledger = newLedger, ledgerHasMore = newLedgerHasMore,
            )
            // isLoadingMore is cleared even when both fetches failed, which allows another
            // attempt.
            _uiState.update {
                it.copy(
                    isLoadingMore = false,
                    orders = newOrders, ordersCursor = newOrdersCursor, ordersHasMore = newOrdersHasMore,
                    ledger = newLedger, ledgerCursor = newLedgerCursor, ledgerHasMore = newLedgerHasMore,
                    summary = summary,
                )
            }
        }
    }

    companion object {
        /**
         * The same page size is used for both lists, in refresh and in load-more.
         */
        private const val PAGE_SIZE = 50
    }
}
