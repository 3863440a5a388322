/*
 * Holds the coupon purchase screen's state as one immutable value. Its getters build on each
 * other: parsedQuantity feeds estimatedTotalPaise, which feeds shortfallPaise.
 */
package tech.dorbevex.retailer.ui.coupon

import tech.dorbevex.retailer.core.model.AccountVleDto
import tech.dorbevex.retailer.core.model.CustomerConfigDto

data class CouponPurchaseUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isSubmitting: Boolean = false,
    val isConfirmDialogOpen: Boolean = false,
    val consentChecked: Boolean = true,
    val isOffline: Boolean = false,
    val lastUpdatedLabel: String? = null,
    val walletBalance: Long = 0,
    val cashfreeMinAmount: Long = 100,
    val config: CustomerConfigDto = CustomerConfigDto(),
    val accountVle: AccountVleDto = AccountVleDto(),
    val quantityInput: String = "1",
    val errorMessage: String? = null,
    val dialogErrorMessage: String? = null,
    val resumeNotice: String? = null,
    val submittedOrderId: String? = null,
) {
    /**
     * Trims the input and accepts only whole numbers from 1 to 1000, so "0", "1001" or "abc" give
     * null.
     */
    val parsedQuantity: Int?
        get() = quantityInput.trim().toIntOrNull()?.takeIf { it in 1..1000 }

    /**
     * Null when the coupon rate or the quantity is missing; a rate of 5000 times 3 gives 15000.
     */
    val estimatedTotalPaise: Long?
        get() {
            val couponPaise = config.rates.coupon ?: return null
            val quantity = parsedQuantity ?: return null
            return couponPaise * quantity
        }

    /**
     * Never negative: a total of 15000 against a balance of 10000 gives 5000, and no total gives
     * 0.
     */
    val shortfallPaise: Long
        get() = estimatedTotalPaise?.let { (it - walletBalance).coerceAtLeast(0) } ?: 0

    /**
     * Set only when multiple is false and the own VLE's approval equals APPROVED, ignoring case.
     */
    val eligibleApprovedVleId: String?
        get() = accountVle.ownVle
            ?.takeIf { !accountVle.multiple && it.approval.equals("APPROVED", ignoreCase = true) }
            ?.id
}
