/*
 * Reports (MainActivity against the backend stand-in): figures computed from the loaded orders and
 * ledger, i.e. completed volume by kind, pending and refunded orders, top-ups, refunds and debits
 * from the ledger; and, when a page of 50 says there is more, "Load Older Records" brings the rest
 * into the figures.
 */
package tech.dorbevex.retailer.ui.reports

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import kotlin.math.abs
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.dorbevex.retailer.core.model.CashfreeCreateRequest
import tech.dorbevex.retailer.core.model.CashfreeIdRequest
import tech.dorbevex.retailer.testing.AppTest
import tech.dorbevex.retailer.ui.orders.placeRecharge
import tech.dorbevex.retailer.ui.orders.registerVle
import tech.dorbevex.stubs.backend.createTopup
import tech.dorbevex.stubs.backend.verifyTopup

class ReportsTest : AppTest() {
    @Test
    fun figuresFollowOrdersAndLedger() {
        backend.state.edit {
            placeRecharge(19_900) // ₹199 less 1.5% discount: ₹196.02 debited, SUCCESS
            registerVle("vle-1")
            vles.single().approval = "REJECTED" // refunded when the backend next settles
            registerVle("vle-2") // PENDING
            val topup = createTopup(CashfreeCreateRequest(100_000, "topup-1"))
            paidGatewayOrders += topup.id
            verifyTopup(CashfreeIdRequest(topup.id))
        }
        signIn()
        click("Reports")

        shows("Success", "1")
        shows("Pending", "1")
        shows("Refunded", "1")
        shows("Mobile & DTH (1)", "₹196.02")
        shows("VLE Registration (0)", "₹0")
        shows("Pending / Reserved (Excluded Above)", "₹299")
        shows("Refunded Orders (1)", "₹299")
        shows("Cashfree Wallet Top-ups", "+₹1000")
        shows("Refund Credits", "+₹299")
        shows("Order Debits / Reserves", "-₹794.02")
        shows("Orders Loaded", "3 (complete)")
        scrollTo("Check the Full Records")
        assertTrue(compose.onAllNodesWithText("Load Older Records").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun olderRecordsLoadWhenAPageSaysThereIsMore() {
        backend.state.edit { repeat(51) { placeRecharge(1_000) } } // ₹9.85 each
        signIn()
        click("Reports")
        shows("Orders Loaded", "50 (partial)")
        shows("Mobile & DTH (50)", "₹492.50")

        scrollTo("Load Older Records")
        click("Load Older Records")
        shows("Orders Loaded", "51 (complete)")
        shows("Ledger Entries Loaded", "51 (complete)")
        shows("Mobile & DTH (51)", "₹502.35")
    }

    /** [value] stands on the line of [label] (a report row) or just above it (a metric box). */
    private fun shows(label: String, value: String) {
        scrollTo(label)
        val found = runCatching {
            compose.waitUntil(10_000) {
                val at = compose.onAllNodesWithText(label, useUnmergedTree = true).fetchSemanticsNodes().singleOrNull()?.boundsInRoot
                    ?: return@waitUntil false
                compose.onAllNodesWithText(value, useUnmergedTree = true).fetchSemanticsNodes().any {
                    val box = it.boundsInRoot
                    abs(box.center.y - at.center.y) < 4f ||
                        (abs(box.center.x - at.center.x) < 4f && box.bottom <= at.top + 4f && at.top - box.bottom < 60f)
                }
            }
        }
        assertTrue("\"$label\" should show \"$value\"", found.isSuccess)
    }

    /** Scrolls the reports list to the item holding [text]. */
    private fun scrollTo(text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    }
}
