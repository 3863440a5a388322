/*
 * Loads one order's detail from the repository and exposes it as a StateFlow of
 * OrderDetailUiState. initialize stores the order id, and refresh then reads that id back from
 * state, so initialize must run first; refresh does nothing while the id is blank.
 */
package tech.dorbevex.retailer.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.data.repository.RetailerRepository

@HiltViewModel
class OrderDetailViewModel @Inject constructor(
    private val retailerRepository: RetailerRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(OrderDetailUiState())
    val uiState: StateFlow<OrderDetailUiState> = _uiState.asStateFlow()

    fun initialize(orderId: String) {
        if (orderId.isBlank()) {
            _uiState.update { it.copy(isLoading = false, errorMessage = "Invalid order ID.") }
            return
        }
        // Skips reloading when the same order is already loaded. After a failed load, order is
        // still null, so calling again retries the fetch.
        if (_uiState.value.orderId == orderId && _uiState.value.order != null) {
            return
        }
        // Another id drops the order shown so far, so it never stands under the new id.
        _uiState.update { it.copy(orderId = orderId, order = null) }
        refresh(initial = true)
    }

    fun refresh(initial: Boolean = false) {
        val orderId = _uiState.value.orderId
        if (orderId.isBlank()) {
            return
        }

        viewModelScope.launch {
            // An initial load with no order shows the full loading state. Any other call, such as
            // a pull-to-refresh with initial false, sets isRefreshing instead, so the existing
            // content stays visible.
            _uiState.update {
                it.copy(
                    isLoading = initial && it.order == null,
                    isRefreshing = !initial || it.order != null,
                    isOffline = false,
                    errorMessage = null,
                )
            }

            // A result for an id that is no longer the current one is dropped.
            when (val result = retailerRepository.getOrderDetail(orderId)) {
                is ApiResult.Success -> {
                    _uiState.update {
                        if (it.orderId != orderId) it else it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isOffline = false,
                            errorMessage = null,
                            order = result.data.order,
                        )
                    }
                }

                is ApiResult.Error -> {
                    // The order is not overwritten on failure, so a previously loaded order stays
                    // on screen alongside the error message.
                    _uiState.update {
                        if (it.orderId != orderId) it else it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isOffline = result.isOffline,
                            errorMessage = result.message,
                        )
                    }
                }
            }
        }
    }
}
