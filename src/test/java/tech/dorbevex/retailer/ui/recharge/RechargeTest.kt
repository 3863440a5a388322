/*
 * Mobile and DTH recharge (MainActivity against the backend stand-in): checked input, a quote with
 * fee and discount, consent and confirm debit the wallet and open the order; a wallet short of the
 * total offers add money for the shortfall, and a paid top-up leads back to the recharge.
 */
package tech.dorbevex.retailer.ui.recharge

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.cashfree.pg.api.CFPaymentGatewayService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.dorbevex.retailer.testing.AppTest

/**
 * Each test signs in and opens a recharge form. quote types the input, asks for a quote and
 * scrolls the lazy form until the expected text appears. confirmAndOpenOrder then goes through the
 * consent dialog and checks that the single order's total equals the wallet's drop. The shortfall
 * test swaps the checkoutHandler on the gateway singleton so that checkout reports a payment, and
 * restoreCheckout puts back the handler captured when the test class was built.
 */
class RechargeTest : AppTest() {
    private val gateway = CFPaymentGatewayService.getInstance()
    /**
     * Captured at construction, before any test replaces it, so the next test starts with the same
     * handler.
     */
    private val unpaidCheckout = gateway.checkoutHandler

    @After
    fun restoreCheckout() {
        gateway.checkoutHandler = unpaidCheckout
    }

    /** Asks for a quote with [number] and [rupees]; scrolls the lazy form to the quote's [expect]. */
    private fun quote(numberLabel: String, number: String, rupees: String, expect: String) {
        type(numberLabel, number)
        type("Amount (₹)", rupees)
        click("Get Quote")
        compose.waitUntil(10_000) {
            // performScrollToNode throws while the text is not yet in the list, so the wait
            // retries until the scroll succeeds or 10 s pass.
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(expect, substring = true)) }.isSuccess
        }
    }

    private fun confirmAndOpenOrder(total: Long, checkConsent: Boolean = false) {
        // Read before Proceed, so the difference checked below is this order's debit alone.
        val before = backend.state.edit { account.walletBalance }
        click("Proceed")
        waitForText(RECHARGE_CONSENT)
        if (checkConsent) {
            // Without consent the debit cannot be confirmed.
            compose.onNode(isToggleable()).performClick()
            compose.onNodeWithText("Confirm").assertIsNotEnabled()
            compose.onNode(isToggleable()).performClick()
        }
        click("Confirm")
        waitForText("Order Detail")
        // Expects exactly one order in the backend; single() throws if there are none or several.
        val order = backend.state.edit { orders.single().item }
        waitForText(order.orderReference)
        assertEquals(total, order.total)
        assertEquals(before - total, backend.state.edit { account.walletBalance })
    }

    @Test
    fun mobileRechargeDebitsWalletAndOpensOrder() {
        signIn()
        click("Mobile Recharge")
        click("Jio")
        // A five-digit number shows the validation message instead of a quote.
        quote("Mobile Number", "51234", "199", "Enter a valid 10-digit Indian mobile number.")
        quote("Mobile Number", "9123456780", "199", "Net Wallet Debit")
        // ₹199 less a ₹2.98 discount gives ₹196.02, that is 19,602 paise.
        waitForText("-₹2.98")
        waitForText("₹196.02")
        confirmAndOpenOrder(19_602, checkConsent = true)
    }

    @Test
    fun dthRechargeDebitsWalletAndOpensOrder() {
        signIn()
        click("DTH Recharge")
        click("Tata Play")
        quote("Subscriber ID", "1234", "300", "Enter a valid 5 to 20 digit DTH Subscriber ID.")
        quote("Subscriber ID", "1234567890", "300", "Net Wallet Debit")
        // ₹300 plus a ₹5 fee less a ₹6 discount comes to ₹299, that is 29,900 paise.
        waitForText("₹5")
        waitForText("-₹6")
        confirmAndOpenOrder(29_900)
    }

    @Test
    fun shortfallOffersAddMoneyAndReturnsAfterPaidTopup() {
        // A balance of ₹10 against a ₹196.02 total leaves the ₹186.02 shortfall offered below.
        backend.state.edit { account.walletBalance = 1_000 }
        signIn()
        click("Mobile Recharge")
        quote("Mobile Number", "9123456780", "199", "Add ₹186.02")
        click("Add ₹186.02")
        waitForText("Add Money via Cashfree")
        waitForText("Your wallet balance is short by ₹186.02")
        waitForText("186.02", substring = false)

        gateway.checkoutHandler = { orderId, callback ->
            backend.state.paidGatewayOrders += orderId
            callback.onPaymentVerify(orderId)
        }
        click("Pay with Cashfree")
        waitForText("Wallet credited successfully for ₹186.02.")
        click("Return to Mobile Recharge")
        waitForText("Wallet balance and quote refreshed.")
        confirmAndOpenOrder(19_602)
    }

    private companion object {
        const val RECHARGE_CONSENT = "I confirm the recharge details"
    }
}
