/*
 * Wraps the view model in a no-argument function, so dismissal can be passed around as a plain
 * lambda.
 */
package tech.dorbevex.retailer.ui.coupon

/** Reference forwarding to [CouponPurchaseViewModel.dismissConfirmDialog]. */
internal class DismissConfirmDialogRef(
    private val viewModel: CouponPurchaseViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissConfirmDialog()
    }
}
