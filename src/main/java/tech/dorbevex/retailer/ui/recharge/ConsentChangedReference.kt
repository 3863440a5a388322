/*
 * Adapts the view model's consent handler to a one-argument Boolean function value.
 */
package tech.dorbevex.retailer.ui.recharge

internal class ConsentChangedReference(
    private val receiver: RechargeViewModel,
) : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) {
    receiver.onConsentChanged(p1)
  }
}
