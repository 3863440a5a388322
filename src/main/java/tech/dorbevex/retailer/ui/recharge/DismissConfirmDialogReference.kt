/*
 * Adapts the view model's dismiss-confirm-dialog step to a no-argument function value.
 */
package tech.dorbevex.retailer.ui.recharge

internal class DismissConfirmDialogReference(
    private val receiver: RechargeViewModel,
) : () -> Unit {
  override fun invoke() {
    receiver.dismissConfirmDialog()
  }
}
