/*
 * Orders (MainActivity against the backend stand-in): the history lists the retailer's orders and
 * filters them by kind, a row opens its detail with the status banner, "Refresh Status" shows what
 * the backend now reports, and an order the backend does not know shows the detail screen's error.
 * Orders are placed through the stand-in's own endpoints (quote, recharge, VLE registration).
 */
package tech.dorbevex.retailer.ui.orders

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import tech.dorbevex.retailer.core.model.OrderItemDto
import tech.dorbevex.retailer.core.model.RechargeQuoteRequest
import tech.dorbevex.retailer.core.model.RechargeSubmitRequest
import tech.dorbevex.retailer.core.model.VleSubmitRequest
import tech.dorbevex.retailer.testing.AppTest
import tech.dorbevex.stubs.backend.BackendState
import tech.dorbevex.stubs.backend.quoteRecharge
import tech.dorbevex.stubs.backend.submitRecharge
import tech.dorbevex.stubs.backend.submitVle

/** A Jio recharge of [amount] paise, as the app places it (quote, then order). */
internal fun BackendState.placeRecharge(amount: Long): OrderItemDto {
    val quote = quoteRecharge(RechargeQuoteRequest("JIO", "9123456780", amount)).quote
    return submitRecharge(RechargeSubmitRequest("JIO", "9123456780", amount, quote.quoteToken, idempotencyKey = quote.quoteToken)).order
}

/** A VLE registration for the account's own verified mobile and email; it stays PENDING. */
internal fun BackendState.registerVle(key: String): OrderItemDto = submitVle(
    VleSubmitRequest(
        "Asha Devi", account.mobile, account.email, "Asha Store", "Delhi", "DL", "110001", "234567890123", "ABCDE1234F",
        quotedUnitPrice = 29_900, idempotencyKey = key,
    ),
).order

class OrdersTest : AppTest() {
    @Test
    fun historyFiltersByKindAndOpensDetail() {
        val (recharge, vle) = backend.state.edit { placeRecharge(19_900) to registerVle("vle-1") }
        signIn()
        click("Orders")
        waitForText(recharge.orderReference)
        waitForText(vle.orderReference)

        compose.onAllNodes(hasText("VLE") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected))[0].performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText(recharge.orderReference).fetchSemanticsNodes().isEmpty()
        }
        click(vle.orderReference)
        waitForText("VLE request is queued and awaiting confirmation.")
        waitForText("SB9876543210")
    }

    @Test
    fun refreshStatusShowsWhatTheBackendReports() {
        val vle = backend.state.edit { registerVle("vle-1") }
        signIn()
        click(vle.orderReference)
        waitForText("VLE request is queued and awaiting confirmation.")

        backend.state.edit { vles.single().approval = "REJECTED" }
        click("Refresh Status")
        waitForText("This order failed. The amount has been refunded to your wallet.")
        waitForText("REFUNDED")
    }

    @Test
    fun orderUnknownToTheBackendShowsTheError() {
        val order = backend.state.edit { placeRecharge(19_900) }
        signIn()
        backend.state.edit { orders.clear() }
        click(order.orderReference)
        waitForText("Order not found.")
    }
}
