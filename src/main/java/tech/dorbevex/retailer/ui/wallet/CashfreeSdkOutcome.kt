/*
 * The closed set of checkout results on the bridge's outcomes: a verify request, a failure or
 * cancellation, or a launch error.
 */
package tech.dorbevex.retailer.ui.wallet

sealed interface CashfreeSdkOutcome {
    data class VerifyRequested(val orderId: String) : CashfreeSdkOutcome
    data class FailedOrCancelled(
        val orderId: String,
        val message: String,
    ) : CashfreeSdkOutcome
    data class LaunchError(
        val orderId: String,
        val message: String,
    ) : CashfreeSdkOutcome
}
