/*
 * Drives the recharge screen from one `RechargeUiState` flow. It loads the dashboard to get the
 * wallet balance, the gateway minimum and the recharge config, and it keeps only the operators for
 * the current category. The screen's input is checked locally before a quote is asked for. A quote
 * must exist before the confirm dialog opens, and consent must be set before a submit goes out.
 * After a successful submit, the order id is put in state for one-time navigation and a silent
 * refresh updates the balance. Every change goes through `update`, so each copy starts from the
 * latest state.
 */
package tech.dorbevex.retailer.ui.recharge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.ui.components.formatTimeStamp
import tech.dorbevex.retailer.data.repository.RechargeRepository
import tech.dorbevex.retailer.data.repository.RetailerRepository

@HiltViewModel
class RechargeViewModel @Inject constructor(
    private val retailerRepository: RetailerRepository,
    private val rechargeRepository: RechargeRepository
) : ViewModel() {
    /**
     * Single source of truth for the screen; the public flow is read-only, so the UI can change
     * state only through the methods below.
     */
    private val _uiState = MutableStateFlow(RechargeUiState())
    val uiState: StateFlow<RechargeUiState> = _uiState.asStateFlow()

    /**
     * Any category other than "DTH" (ignoring case) becomes "MOBILE", so "dth" gives DTH and
     * "postpaid" gives MOBILE. The form is reset and reloaded only when the category changes or no
     * operators are loaded, so calling again with the same category keeps the user's input.
     */
    fun initialize(category: String) {
        val targetCategory = if (category.equals("DTH", ignoreCase = true)) "DTH" else "MOBILE"
        val currentState = _uiState.value
        if (currentState.category != targetCategory || currentState.operators.isEmpty()) {
            _uiState.update {
                it.copy(
                    category = targetCategory,
                    isConfirmDialogOpen = false,
                    quote = null,
                    subscriberNumber = "",
                    amountInput = "",
                    selectedOperatorCode = null,
                    errorMessage = null
                )
            }
            loadOperators()
        }
    }

    /**
     * Filters the already cached config instead of calling the network. It clears the number and
     * any quote but keeps `amountInput`, and it selects the first enabled operator, or null if
     * none is enabled.
     */
    fun switchCategory(category: String) {
        val targetCategory = if (category.equals("DTH", ignoreCase = true)) "DTH" else "MOBILE"
        val filteredOperators = _uiState.value.config.operators.filter { it.category.equals(targetCategory, ignoreCase = true) }
        _uiState.update { state ->
            state.copy(
                category = targetCategory,
                isConfirmDialogOpen = false,
                quote = null,
                selectedOperatorCode = filteredOperators.firstOrNull { it.enabled }?.code,
                subscriberNumber = "",
                operators = filteredOperators,
                errorMessage = null
            )
        }
    }

    fun loadOperators() {
        refreshState(silent = false)
    }

    /**
     * `silent` marks a background refresh, and `fromWalletReturn` asks for the pending quote to be
     * fetched again. The full-screen `isLoading` is set only on a non-silent load with no
     * operators yet; otherwise `isRefreshing` is set so the list stays visible. A silent refresh
     * keeps any existing error message.
     */
    fun refreshState(silent: Boolean = false, fromWalletReturn: Boolean = false) {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = !silent && it.operators.isEmpty(),
                    isRefreshing = silent || it.operators.isNotEmpty(),
                    isOffline = false,
                    errorMessage = if (silent) it.errorMessage else null
                )
            }
            // Snapshots are taken before the suspending call so the results can be compared with
            // the values from before the refresh.
            val previousBalance = _uiState.value.walletBalance
            val previousQuote = _uiState.value.quote
            when (val dashboard = retailerRepository.getDashboard()) {
                is ApiResult.Success -> {
                    // The category is read when the response arrives, so a category switch made
                    // during the fetch is respected.
                    val filteredOperators = dashboard.data.recharge.operators.filter {
                        it.category.equals(_uiState.value.category, ignoreCase = true)
                    }
                    // The selected operator is kept only if it is still in the new list; otherwise
                    // the first enabled operator is chosen, or null if none is enabled.
                    _uiState.update { state ->
                        val retainedOperator = state.selectedOperatorCode
                            ?.takeIf { code -> filteredOperators.any { operator -> operator.code == code } }
                        state.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isOffline = false,
                            lastUpdatedLabel = formatTimeStamp(),
                            walletBalance = dashboard.data.walletBalance,
                            cashfreeMinAmount = dashboard.data.cashfree.minAmount,
                            config = dashboard.data.recharge,
                            operators = filteredOperators,
                            selectedOperatorCode = retainedOperator ?: filteredOperators.firstOrNull { it.enabled }?.code
                        )
                    }
                    // Returning from a wallet top-up: re-fetch the pending quote so it is confirmed with fresh figures.
                    if (fromWalletReturn && previousQuote != null) {
                        // The new quote reuses the old quote's operator, number and amount, not
                        // the current form fields. A failure sets an error but leaves the
                        // refreshed dashboard data in place.
                        when (val requote = rechargeRepository.getQuote(previousQuote.operator, previousQuote.number, previousQuote.amount)) {
                            is ApiResult.Success -> _uiState.update {
                                // The message differs depending on whether the balance moved. In
                                // both cases `isConfirmDialogOpen` is left unchanged, so the user
                                // must confirm again.
                                val balanceChanged = dashboard.data.walletBalance != previousBalance
                                it.copy(
                                    quote = requote.data.quote,
                                    resumeNotice = if (balanceChanged) {
                                        "Wallet balance and quote refreshed. Review and confirm manually."
                                    } else "Quote refreshed. Confirm manually to proceed."
                                )
                            }
                            is ApiResult.Error -> _uiState.update { it.copy(errorMessage = requote.message, isOffline = requote.isOffline) }
                        }
                    } else if (fromWalletReturn && dashboard.data.walletBalance != previousBalance) {
                        // With no pending quote, a message appears only when the balance actually
                        // changed.
                        _uiState.update {
                            it.copy(resumeNotice = "Wallet balance refreshed. Review details to proceed.")
                        }
                    }
                }
                is ApiResult.Error -> _uiState.update {
                    // On failure the existing operators, config and quote stay as they were; only
                    // the flags and the message change.
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        isOffline = dashboard.isOffline,
                        errorMessage = dashboard.message
                    )
                }
            }
        }
    }

    /**
     * Returns the larger of the gateway minimum and the state's shortfall, both in paise. For
     * example, a minimum of 10000 with a shortfall of 2500 gives 10000.
     */
    fun suggestedTopupPaise(): Long {
        val state = _uiState.value
        return maxOf(state.cashfreeMinAmount, state.shortfallPaise)
    }

    fun selectOperator(code: String) {
        // Each input change below drops the quote and closes the dialog, so a quote can never be
        // confirmed for details it was not made for.
        _uiState.update { it.copy(selectedOperatorCode = code, isConfirmDialogOpen = false, quote = null, errorMessage = null) }
    }

    fun onSubscriberNumberChanged(value: String) {
        // Keeps only digits and cuts them to 20 for DTH or 10 for mobile. For example, "98-765
        // 43210 1" becomes "9876543210".
        val maxLength = if (_uiState.value.category == "DTH") 20 else 10
        _uiState.update { it.copy(subscriberNumber = value.filter { ch -> ch.isDigit() }.take(maxLength), isConfirmDialogOpen = false, quote = null, errorMessage = null) }
    }

    fun onAmountChanged(value: String) {
        // The raw text is stored as typed; it is parsed and range-checked only in `reviewQuote`.
        _uiState.update { it.copy(amountInput = value, isConfirmDialogOpen = false, quote = null, errorMessage = null) }
    }

    /**
     * Ignored while a quote or submit is in flight. The checks run in order: operator, enabled,
     * number, amount. The first failure sets a single message and stops, and the network is called
     * only when all checks pass.
     */
    fun reviewQuote() {
        val state = _uiState.value
        if (state.isQuoting || state.isSubmitting) return
        val operator = state.operators.firstOrNull { it.code == state.selectedOperatorCode }
        if (operator == null) {
            _uiState.update { it.copy(errorMessage = "Please select an operator.") }
            return
        }
        if (!operator.enabled) {
            _uiState.update { it.copy(errorMessage = "${operator.name} is temporarily unavailable.") }
            return
        }
        // A mobile number needs exactly 10 digits with the first digit from 6 to 9. A DTH ID takes
        // 5 to 20 digits.
        val numberValid = if (state.category == "DTH") Regex("^\\d{5,20}$").matches(state.subscriberNumber) else Regex("^[6-9]\\d{9}$").matches(state.subscriberNumber)
        if (!numberValid) {
            _uiState.update { it.copy(errorMessage = if (state.category == "DTH") "Enter a valid 5 to 20 digit DTH Subscriber ID." else "Enter a valid 10-digit Indian mobile number.") }
            return
        }
        val amount = MoneyFormatter.parseRupeesToPaise(state.amountInput)
        // A null parse result fails the check, and the bounds are inclusive: an amount equal to
        // `minAmount` or `maxAmount` is accepted.
        if (amount == null || amount < state.config.minAmount || amount > state.config.maxAmount) {
            _uiState.update { it.copy(errorMessage = "Amount must be between ${MoneyFormatter.formatRupees(state.config.minAmount)} and ${MoneyFormatter.formatRupees(state.config.maxAmount)}.") }
            return
        }
        // The operator, number and amount captured above are sent, even if the form changes while
        // the request runs.
        viewModelScope.launch {
            _uiState.update { it.copy(isQuoting = true, isOffline = false, quote = null, errorMessage = null, resumeNotice = null) }
            when (val result = rechargeRepository.getQuote(operator.code, state.subscriberNumber, amount)) {
                is ApiResult.Success -> _uiState.update { it.copy(isQuoting = false, consentChecked = true, quote = result.data.quote) }
                is ApiResult.Error -> _uiState.update { it.copy(isQuoting = false, errorMessage = result.message, isOffline = result.isOffline) }
            }
        }
    }

    /**
     * Opens only when a quote exists and no submit is running, and it presets consent to checked.
     */
    fun openConfirmDialog() {
        val currentState = _uiState.value
        if (currentState.quote != null && !currentState.isSubmitting) {
            _uiState.update { it.copy(isConfirmDialogOpen = true, consentChecked = true, errorMessage = null) }
        }
    }

    fun dismissConfirmDialog() {
        // The dialog cannot be closed mid-submit, so the result still arrives to a screen that is
        // showing it.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isConfirmDialogOpen = false) }
    }

    fun onConsentChanged(checked: Boolean) {
        _uiState.update { it.copy(consentChecked = checked) }
    }

    /**
     * Needs a quote and consent, and returns early while a submit is running.
     */
    fun confirmAndSubmitRecharge() {
        val state = _uiState.value
        val quoteData = state.quote ?: return
        if (!state.consentChecked || state.isSubmitting) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, isOffline = false, errorMessage = null) }
            when (val result = rechargeRepository.submitRecharge(quoteData)) {
                is ApiResult.Success -> {
                    // Clears the number and amount but keeps the category and operator.
                    // `submittedOrderId` acts as a one-time navigation signal.
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            isConfirmDialogOpen = false,
                            quote = null,
                            subscriberNumber = "",
                            amountInput = "",
                            resumeNotice = null,
                            submittedOrderId = result.data.order.id
                        )
                    }
                    // A silent refresh updates the wallet balance without the full-screen loader.
                    refreshState(silent = true)
                }
                is ApiResult.Error -> _uiState.update {
                    // On failure the dialog closes but the quote is kept, so the user can reopen
                    // it and retry.
                    it.copy(isSubmitting = false, isConfirmDialogOpen = false, errorMessage = result.message, isOffline = result.isOffline)
                }
            }
        }
    }

    /**
     * Call this after navigating; otherwise the same order id would trigger navigation again.
     */
    fun consumeSubmittedOrderNavigation() {
        _uiState.update { it.copy(submittedOrderId = null) }
    }
}
