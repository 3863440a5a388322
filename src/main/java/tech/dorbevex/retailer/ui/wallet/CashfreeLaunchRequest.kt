/*
 * Carries the order id, payment session id and environment name for one checkout.
 */
package tech.dorbevex.retailer.ui.wallet

data class CashfreeLaunchRequest(
    val orderId: String,
    val paymentSessionId: String,
    val environment: String,
)
