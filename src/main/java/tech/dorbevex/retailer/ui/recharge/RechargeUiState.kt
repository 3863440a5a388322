package tech.dorbevex.retailer.ui.recharge

import tech.dorbevex.retailer.core.model.RechargeConfigDto
import tech.dorbevex.retailer.core.model.RechargeOperatorDto
import tech.dorbevex.retailer.core.model.RechargeQuoteDto

/**
 * UI state of the Recharge screen.
 */
data class RechargeUiState(
    val category: String = "MOBILE",
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isQuoting: Boolean = false,
    val isSubmitting: Boolean = false,
    val isConfirmDialogOpen: Boolean = false,
    val consentChecked: Boolean = true,
    val isOffline: Boolean = false,
    /** Caption showing when the data was last updated; null when there is none. */
    val lastUpdatedLabel: String? = null,
    val walletBalance: Long = 0,
    val cashfreeMinAmount: Long = 100L,
    val config: RechargeConfigDto = RechargeConfigDto(),
    val operators: List<RechargeOperatorDto> = emptyList(),
    val selectedOperatorCode: String? = null,
    val subscriberNumber: String = "",
    val amountInput: String = "",
    val quote: RechargeQuoteDto? = null,
    val errorMessage: String? = null,
    /** Notice shown when an earlier recharge is being resumed. */
    val resumeNotice: String? = null,
    /** The order just submitted. */
    val submittedOrderId: String? = null,
) {
    /** Amount still owed on top of the wallet, floored at zero; zero without a quote. */
    val shortfallPaise: Long
        get() = (quote?.let { it.total - walletBalance } ?: 0L).coerceAtLeast(0L)
}
