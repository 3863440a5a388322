/*
 * The dashboard (MainActivity against the backend stand-in): it shows the account's balance and
 * recent orders, each quick action reaches its route, and logout ends the session for good.
 */
package tech.dorbevex.retailer.ui.dashboard

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.dorbevex.retailer.core.model.OrderItemDto
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.testing.AppTest
import tech.dorbevex.retailer.ui.navigation.back
import tech.dorbevex.retailer.ui.navigation.waitForScreen

class DashboardTest : AppTest() {
    @Test
    fun dashboardShowsBalanceAndRecentOrdersAndItsActionsReachTheirRoutes() {
        // `edit` returns the block's value. The 123,450-paise balance shows as ₹1234.50, and the
        // seeded recharge's reference is kept so the test can find its tile.
        val reference = backend.state.edit {
            account.walletBalance = 123_450
            newOrder(OrderKind.RECHARGE, "key_1") { id, ref, at ->
                OrderItemDto(id, ref, "recharge", "SUCCESS", total = 9_900, created = at, updated = at)
            }.orderReference
        }
        signIn()
        waitForText("₹1234.50")
        waitForText(reference)

        // Each pair is a dashboard label and the title its screen shows. Back must return to the
        // dashboard each time, and the order's reference opens its detail.
        listOf(
            "Add Money" to "Add Money via Cashfree", "Wallet Ledger" to "Wallet Ledger",
            "Mobile Recharge" to "Mobile Recharge", "DTH Recharge" to "DTH Recharge",
            "VLE Registration" to "VLE Registration", "PAN Coupons" to "Buy Coupon",
            "All Services" to "All Services", "Order History" to "Order History", reference to "Order Detail",
        ).forEach { (action, screen) ->
            click(action)
            waitForScreen(screen)
            back()
            waitForScreen("Welcome back")
        }
        // A kind shortcut opens the history filtered by that kind.
        click("VLE")
        waitForScreen("Order History")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("VLE") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun logoutEndsOnSignInAndStaysThere() {
        signIn()
        compose.onNodeWithContentDescription("Log Out").performClick()
        waitForText("Retailer Login")
        // Logging out also ends the session at the backend.
        assertTrue(backend.state.edit { sessions.isEmpty() })
        // After a restart the app still opens on sign-in, so nothing stored resumes the session.
        restart()
        waitForText("Retailer Login")
    }
}
