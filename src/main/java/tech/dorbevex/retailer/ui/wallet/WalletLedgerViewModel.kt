/*
 * Holds the wallet ledger screen state and loads it page by page from WalletRepository. refresh
 * fetches the first 20 entries with no cursor and replaces the list, while loadMore passes the
 * stored nextCursor to fetch the next 20 and appends them. Both write into one StateFlow, so the
 * screen always observes a single consistent snapshot. refresh runs once when the view model is
 * created.
 */
package tech.dorbevex.retailer.ui.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.data.repository.WalletRepository

@HiltViewModel
class WalletLedgerViewModel @Inject constructor(
    private val walletRepository: WalletRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(WalletLedgerUiState())
    val uiState: StateFlow<WalletLedgerUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // isLoading is set only when no items are shown yet, so refreshing over an existing
            // list keeps it on screen; any previous error and offline flag are cleared first.
            _uiState.update { it.copy(isLoading = it.items.isEmpty(), isOffline = false, errorMessage = null) }
            when (val result = walletRepository.getLedger(20, null)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        walletBalance = result.data.walletBalance,
                        items = result.data.items,
                        hasMore = result.data.hasMore,
                        nextCursor = result.data.nextCursor
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, isOffline = result.isOffline, errorMessage = result.message)
                }
            }
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // Returns early when a page is already loading, when the last response reported no more
        // entries, or when no cursor was returned.
        if (state.isLoadingMore || !state.hasMore || state.nextCursor == null) {
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true) }
            when (val result = walletRepository.getLedger(20, state.nextCursor)) {
                is ApiResult.Success -> _uiState.update {
                    // A page asked for before a refresh moved the cursor is dropped, not appended.
                    if (it.nextCursor != state.nextCursor) it.copy(isLoadingMore = false) else it.copy(
                        isLoadingMore = false,
                        walletBalance = result.data.walletBalance,
                        items = it.items + result.data.items,
                        hasMore = result.data.hasMore,
                        nextCursor = result.data.nextCursor
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // On failure the items and cursor are left unchanged, so a later loadMore
                    // requests the same page again.
                    it.copy(isLoadingMore = false, isOffline = result.isOffline, errorMessage = result.message)
                }
            }
        }
    }
}
