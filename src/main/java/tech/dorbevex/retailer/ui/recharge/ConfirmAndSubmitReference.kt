/*
 * Adapts the view model's confirm-and-submit step to a no-argument function value.
 */
package tech.dorbevex.retailer.ui.recharge

internal class ConfirmAndSubmitReference(
    private val receiver: RechargeViewModel,
) : () -> Unit {
  override fun invoke() {
    receiver.confirmAndSubmitRecharge()
  }
}
