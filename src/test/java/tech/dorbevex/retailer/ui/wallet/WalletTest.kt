/*
 * Wallet (MainActivity against the backend and payment stand-ins): adding money through the
 * gateway, whose checkout answers unpaid, and the cursor-paged ledger.
 */
package tech.dorbevex.retailer.ui.wallet

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.dorbevex.retailer.testing.AppTest

class WalletTest : AppTest() {
    @Test
    fun unpaidTopupStaysOpenUntilCancelled() {
        signIn()
        click("Add Money")
        type("Amount (₹)", "50")
        click("Pay with Cashfree")
        waitForText("Enter a valid amount between ₹100 and ₹100000.")
        assertTrue(backend.state.edit { topups.isEmpty() })

        type("Amount (₹)", "500")
        click("Pay with Cashfree")
        // Checkout (launched by MainActivity) answers unpaid; its outcome makes the screen verify.
        waitForText("Current status: ACTIVE")
        val topup = backend.state.edit { topups.single() }
        assertEquals(50_000L, topup.amount)
        assertTrue("verify was not called", backend.state.edit { topup.state == "ACTIVE" && topup.checked != null })

        click("Cancel Top-up")
        waitForText("Top-up request updated: CANCELLED")
        assertEquals("CANCELLED", backend.state.edit { topup.state })
        // A released top-up frees its idempotency key: paying the same amount again is a new top-up.
        click("Pay with Cashfree")
        waitForText("Current status: ACTIVE")
        assertEquals(2, backend.state.edit { topups.size })
        assertEquals(500_000L, backend.state.edit { account.walletBalance })
    }

    @Test
    fun ledgerListsNewestFirstAndLoadsNextPage() {
        backend.state.edit { (1..25).forEach { post(-100L * it, "RECHARGE_DEBIT", "Entry $it", null, null) } }
        signIn()
        click("Wallet Ledger")
        waitForText("Entry 25")
        val top = { text: String ->
            compose.onAllNodesWithText(text, useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot.top
        }
        assertTrue(top("Entry 25") < top("Entry 24"))
        val list = compose.onNode(hasScrollToNodeAction())
        list.performScrollToNode(hasText("Entry 6"))
        list.performScrollToNode(hasText("Load More"))
        assertTrue(compose.onAllNodesWithText("Entry 5").fetchSemanticsNodes().isEmpty())
        click("Load More")
        compose.waitUntil(10_000) { runCatching { list.performScrollToNode(hasText("Entry 1")) }.isSuccess }
    }
}
