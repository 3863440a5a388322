package tech.dorbevex.retailer.ui.wallet

import tech.dorbevex.retailer.core.model.CashfreeDashboardDto
import tech.dorbevex.retailer.core.model.CashfreeTopupDto

/**
 * State model for the Cashfree wallet screen.
 */
data class CashfreeUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isSubmitting: Boolean = false,
    val isOffline: Boolean = false,

    val lastUpdatedLabel: String? = null,
    val walletBalance: Long = 0L,
    val initialBalanceAtEntry: Long? = null,
    val config: CashfreeDashboardDto = CashfreeDashboardDto(),
    val amountInput: String = "",
    val activeTopup: CashfreeTopupDto? = null,
    val prefillInitialized: Boolean = false,
    val prefillShortfallPaise: Long = 0L,
    val returnServiceLabel: String = "",
    val walletCredited: Boolean = false,

    val statusBanner: String? = null,
    val errorMessage: String? = null
) {
    // True when there is a service to return to and the wallet was credited
    // or has grown by at least the prefilled shortfall since entry.
    val canReturnToService: Boolean
        get() = returnServiceLabel.isNotBlank() && (
            walletCredited ||
                (prefillShortfallPaise > 0 &&
                    initialBalanceAtEntry != null &&
                    walletBalance >= (initialBalanceAtEntry + prefillShortfallPaise))
            )
}
