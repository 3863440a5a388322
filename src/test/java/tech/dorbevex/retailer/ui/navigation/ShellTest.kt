/*
 * The app shell (MainActivity against the backend stand-in): the drawer and the bottom bar reach
 * their routes, the notifications sheet lists the dashboard's alerts and opens an order, and a
 * refused token renewal ends in the session-expired dialog that leads to sign-in.
 */
package tech.dorbevex.retailer.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tech.dorbevex.retailer.core.model.OrderItemDto
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.testing.AppTest
import tech.dorbevex.stubs.backend.Topup

private val inDrawer = hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle))

/** Waits until a screen titled [title] shows: the text outside anything clickable (tiles, tabs, buttons). */
internal fun AppTest.waitForScreen(title: String) = compose.waitUntil(10_000) {
    compose.onAllNodes(hasText(title) and !hasAnyAncestor(hasClickAction()), useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()
}

/** The system back button. */
internal fun AppTest.back() {
    scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    compose.waitForIdle()
}

class ShellTest : AppTest() {
    private fun openDrawerItem(label: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNode(hasText(label) and inDrawer).performClick()
        compose.waitForIdle()
    }

    @Test
    fun drawerAndBottomBarReachTheirRoutes() {
        signIn()
        listOf(
            "Wallet Ledger" to "Wallet Ledger", "Add Money" to "Add Money via Cashfree",
            "All Services" to "All Services", "Mobile Recharge" to "Mobile Recharge",
            "DTH Recharge" to "DTH Recharge", "VLE Registration" to "VLE Registration",
            "PAN Coupons" to "Buy Coupon", "Settings" to "Settings",
        ).forEach { (item, screen) ->
            openDrawerItem(item)
            waitForScreen(screen)
            // The bottom bar stands on the four tab routes only.
            compose.waitUntil(10_000) { compose.onAllNodes(isSelectable() and hasText("Home")).fetchSemanticsNodes().isEmpty() }
            back()
            waitForScreen("Welcome back")
        }
        // The support entry comes from the dashboard the drawer shares.
        openDrawerItem("WhatsApp Support")
        scenario!!.onActivity {
            val intent = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(Uri.parse("https://wa.me/919800000000"), intent.data)
        }

        listOf("Reports" to "Reports", "Orders" to "Order History", "Profile" to "Profile", "Home" to "Welcome back")
            .forEach { (tab, screen) ->
                compose.onNode(hasText(tab) and isSelectable() and !inDrawer).performClick()
                waitForScreen(screen)
            }
    }

    @Test
    fun notificationsSheetListsDashboardAlertsAndOpensOrder() {
        val orders = backend.state.edit {
            account.emailVerified = false
            topups += Topup("cf_1", "key_cf_1", 50_000, "session_1", now(), now().plusSeconds(1800))
            listOf("FAILED", "PENDING", "SUCCESS", "processing", "RECONCILIATION").associateWith { status ->
                newOrder(OrderKind.RECHARGE, "key_$status") { id, ref, at ->
                    OrderItemDto(id, ref, "recharge", status, total = 1_000, created = at, updated = at)
                }.orderReference
            }
        }
        signIn()
        // One alert for the contacts, one for the top-up, one per unfinished order (no cap).
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Notifications") and hasText("6")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Notifications").performClick()
        waitForText("Complete Account OTP Verification")
        waitForText("Cashfree Top-up ACTIVE")
        // Newest first, at most three orders: the oldest unfinished one and the finished one stay out.
        listOf("RECONCILIATION", "processing", "PENDING").forEach { waitForText("RECHARGE ${orders[it]} · $it") }
        listOf("FAILED", "SUCCESS").forEach {
            assertTrue(compose.onAllNodes(hasText("${orders[it]} · $it", substring = true)).fetchSemanticsNodes().isEmpty())
        }

        click("RECHARGE ${orders["PENDING"]} · PENDING")
        waitForScreen("Order Detail")
        waitForText(orders.getValue("PENDING"))
    }

    @Test
    fun refusedRenewalShowsSessionExpiredDialogLeadingToSignIn() {
        signIn()
        // A month later both tokens have run out; the next call cannot renew the session.
        backend.state.clockOffset = Duration.ofDays(31)
        compose.onNodeWithContentDescription("Refresh").performClick()
        waitForText("Session Expired")
        click("Sign In Again")
        waitForText("Retailer Login")
        // Sign-in is all that is left: Back leaves the app.
        scenario!!.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
        restart()
        waitForText("Retailer Login")
    }
}
