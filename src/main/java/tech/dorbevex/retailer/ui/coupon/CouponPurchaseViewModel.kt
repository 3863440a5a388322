/*
 * Drives a PAN coupon purchase screen. It loads dashboard data (wallet balance, coupon rate,
 * linked VLE account) into one state flow, checks the typed quantity, opens a confirmation dialog
 * and submits the order. Every change goes through _uiState.update, so the UI always sees one
 * whole snapshot. openConfirmDialog gates the dialog, and confirmAndSubmit checks the same
 * conditions again before sending. Errors raised inside the dialog are kept in dialogErrorMessage
 * and moved to errorMessage when the dialog is dismissed.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.ui.components.formatTimeStamp
import tech.dorbevex.retailer.data.repository.PanServicesRepository
import tech.dorbevex.retailer.data.repository.RetailerRepository

@HiltViewModel
class CouponPurchaseViewModel @Inject constructor(
    private val retailerRepository: RetailerRepository,
    private val panServicesRepository: PanServicesRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CouponPurchaseUiState())
    val uiState: StateFlow<CouponPurchaseUiState> = _uiState.asStateFlow()

    init {
        loadState()
    }

    fun loadState() {
        refreshState(silent = false, fromWalletReturn = false)
    }

    /**
     * When silent is true, the existing error is kept and the full-screen loader is not shown.
     * When fromWalletReturn is true, the new balance is compared with the old one to decide
     * whether to post a notice.
     */
    fun refreshState(silent: Boolean = false, fromWalletReturn: Boolean = false) {
        viewModelScope.launch {
            _uiState.update {
                // The full loader shows only on a non-silent load before any rate or own VLE has
                // arrived. Later loads set isRefreshing instead, so the content already on screen
                // stays visible.
                it.copy(
                    isLoading = !silent && it.config.rates.coupon == null && it.accountVle.ownVle == null,
                    isRefreshing = silent || it.config.rates.coupon != null,
                    isOffline = false,
                    errorMessage = if (silent) it.errorMessage else null,
                )
            }
            // The balance is read before the network call, so the comparison below shows whether
            // it changed while the user was away, for example after a wallet top-up.
            val previousWalletBalance = _uiState.value.walletBalance
            when (val dashboardResult = retailerRepository.getDashboard()) {
                is ApiResult.Success -> {
                    val dashboard = dashboardResult.data
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isOffline = false,
                            lastUpdatedLabel = formatTimeStamp(),
                            walletBalance = dashboard.walletBalance,
                            cashfreeMinAmount = dashboard.cashfree.minAmount,
                            config = dashboard.config,
                            accountVle = dashboard.accountVle,
                            resumeNotice =
                                if (fromWalletReturn && dashboard.walletBalance != previousWalletBalance) {
                                    "Wallet balance refreshed (${MoneyFormatter.formatRupees(dashboard.walletBalance)}). Review total and confirm manually."
                                } else {
                                    // Otherwise the earlier notice is kept until a successful
                                    // purchase clears it.
                                    it.resumeNotice
                                },
                        )
                    }
                }
                is ApiResult.Error -> {
                    // On failure, the previous config, balance and account stay in place, and only
                    // the flags and the message change.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isOffline = dashboardResult.isOffline,
                            errorMessage = dashboardResult.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the larger of the gateway minimum and the shortfall. A minimum of 10000 with a
     * shortfall of 2500 gives 10000, while a shortfall of 50000 gives 50000.
     */
    fun suggestedTopupPaise(): Long {
        val state = _uiState.value
        val minimum = state.cashfreeMinAmount
        return max(minimum, state.shortfallPaise)
    }

    /**
     * Keeps only digits and at most four of them, so "12a345" becomes "1234". Whether the value is
     * in range is decided by parsedQuantity. Any edit closes the dialog, so a confirmed quantity
     * cannot change underneath it.
     */
    fun onQuantityChanged(value: String) {
        _uiState.update {
            it.copy(
                isConfirmDialogOpen = false,
                quantityInput = value.filter(Char::isDigit).take(4),
                errorMessage = null,
                dialogErrorMessage = null,
            )
        }
    }

    fun selectQuantityPreset(qty: Int) {
        _uiState.update {
            it.copy(
                isConfirmDialogOpen = false,
                quantityInput = qty.toString(),
                errorMessage = null,
                dialogErrorMessage = null,
            )
        }
    }

    fun onConsentChanged(checked: Boolean) {
        _uiState.update {
            it.copy(
                consentChecked = checked,
            )
        }
    }

    /**
     * The checks run in order, and the first one that fails sets its message and stops. On success
     * the dialog opens with consent already ticked.
     */
    fun openConfirmDialog() {
        val state = _uiState.value
        if (state.isSubmitting) return
        if (!state.config.servicesAvailable || state.config.rates.coupon == null) {
            _uiState.update {
                it.copy(errorMessage = "PAN coupon purchase service is temporarily unavailable.")
            }
            return
        }
        if (state.eligibleApprovedVleId == null) {
            _uiState.update {
                it.copy(errorMessage = "An approved linked VLE ID is required before buying PAN coupons.")
            }
            return
        }
        if (state.parsedQuantity == null) {
            _uiState.update {
                it.copy(errorMessage = "Enter a valid coupon quantity between 1 and 1000.")
            }
            return
        }
        _uiState.update {
            it.copy(
                isConfirmDialogOpen = true,
                consentChecked = true,
                errorMessage = null,
                dialogErrorMessage = null,
            )
        }
    }

    /**
     * Ignored while a submit is running, so the dialog stays open until the result arrives.
     */
    fun dismissConfirmDialog() {
        if (_uiState.value.isSubmitting) return
        _uiState.update {
            it.copy(
                isConfirmDialogOpen = false,
                errorMessage = it.dialogErrorMessage ?: it.errorMessage,
                dialogErrorMessage = null,
            )
        }
    }

    /**
     * The same conditions as openConfirmDialog are checked again, because state may have changed
     * after the dialog opened. The request is built from this single snapshot.
     */
    fun confirmAndSubmit() {
        val state = _uiState.value
        val vleId = state.eligibleApprovedVleId ?: return
        val unitRate = state.config.rates.coupon ?: return
        val quantity = state.parsedQuantity ?: return
        if (state.isSubmitting || !state.consentChecked || !state.config.servicesAvailable) return
        viewModelScope.launch {
            // isSubmitting is set first, so repeated taps return at the guard above.
            _uiState.update { it.copy(isSubmitting = true, isOffline = false, dialogErrorMessage = null) }
            when (
                val submitResult = panServicesRepository.submitCouponPurchase(
                    vleId,
                    quantity,
                    unitRate,
                    state.config.commissionToken,
                )
            ) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            isConfirmDialogOpen = false,
                            dialogErrorMessage = null,
                            resumeNotice = null,
                            submittedOrderId = submitResult.data.order.id,
                        )
                    }
                    // A silent refresh updates the balance after the purchase without showing the
                    // full loader.
                    refreshState(silent = true)
                }
                is ApiResult.Error -> {
                    // The dialog stays open and shows the failure, so the user can retry or
                    // dismiss it.
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            isOffline = submitResult.isOffline,
                            dialogErrorMessage = submitResult.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * Called once the UI has handled submittedOrderId, so the same order is not acted on twice.
     */
    fun consumeSubmittedOrder() {
        _uiState.update { it.copy(submittedOrderId = null) }
    }
}
