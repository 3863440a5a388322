/*
 * Drives the orders list by fetching pages of 20 and publishing each change as a copied
 * OrdersUiState. setInitialFilter and selectKind set the filter, then refresh replaces the list
 * with the first page. loadMore appends later pages using the hasMore and cursor stored from the
 * previous response.
 */
package tech.dorbevex.retailer.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.data.repository.RetailerRepository

/**
 * Cursor-paginated; "Load more" appends the next page.
 */
@HiltViewModel
class OrdersViewModel @Inject constructor(
    private val retailerRepository: RetailerRepository,
) : ViewModel() {

    /**
     * Starts with isLoading true, so the screen shows loading before the first refresh finishes.
     */
    private val _uiState = MutableStateFlow(OrdersUiState())
    val uiState: StateFlow<OrdersUiState> = _uiState.asStateFlow()

    fun setInitialFilter(kind: String?) {
        val mapped = OrderKind.fromApi(kind)
        // Refetches only when the mapped kind differs or nothing is loaded yet, so repeating the
        // same filter keeps the current rows.
        if (_uiState.value.selectedKind != mapped || _uiState.value.items.isEmpty()) {
            _uiState.update { it.copy(selectedKind = mapped) }
            refresh()
        }
    }

    fun selectKind(kind: OrderKind?) {
        // Clears the rows and cursor, so the following refresh shows the full loading state and
        // loadMore stays blocked until a new cursor arrives.
        _uiState.update { it.copy(selectedKind = kind, items = emptyList(), nextCursor = null) }
        refresh()
    }

    fun refresh() {
        val kind = _uiState.value.selectedKind
        viewModelScope.launch {
            // The spinner shows only when no rows exist; a refresh over loaded rows keeps them
            // visible.
            _uiState.update { it.copy(isLoading = it.items.isEmpty(), isOffline = false, errorMessage = null) }
            // Page size 20, starting from the first page
            when (val result = retailerRepository.getOrders(20, null, kind?.apiValue)) {
                // A page for a kind that is no longer selected is dropped.
                is ApiResult.Success -> _uiState.update {
                    // Replaces rather than appends, because this is always the first page.
                    if (it.selectedKind != kind) it else it.copy(
                        isLoading = false,
                        items = result.data.items,
                        hasMore = result.data.hasMore,
                        nextCursor = result.data.nextCursor,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // Existing rows stay unchanged on error, only the flags and message change.
                    if (it.selectedKind != kind) it else it.copy(isLoading = false, isOffline = result.isOffline, errorMessage = result.message)
                }
            }
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // Returns early while a page is in flight, after the last page, or before any cursor
        // exists.
        if (state.isLoadingMore || !state.hasMore || state.nextCursor == null) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true) }
            when (val result = retailerRepository.getOrders(
                20,
                state.nextCursor,
                state.selectedKind?.apiValue,
            )) {
                is ApiResult.Success -> _uiState.update {
                    // Appends to the latest rows, e.g. 20 loaded plus 20 returned gives 40, and
                    // stores the new cursor. A page asked for before a filter change or refresh
                    // replaced the rows (another kind or cursor now) is dropped.
                    if (it.selectedKind != state.selectedKind || it.nextCursor != state.nextCursor) {
                        it.copy(isLoadingMore = false)
                    } else it.copy(
                        isLoadingMore = false,
                        items = it.items + result.data.items,
                        hasMore = result.data.hasMore,
                        nextCursor = result.data.nextCursor,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoadingMore = false, isOffline = result.isOffline, errorMessage = result.message)
                }
            }
        }
    }
}
