/*
 * All services (MainActivity against the backend stand-in): each live service opens its screen,
 * the upcoming ones open nothing, and Back returns to the dashboard.
 */
package tech.dorbevex.retailer.ui.services

import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import tech.dorbevex.retailer.testing.AppTest
import tech.dorbevex.retailer.ui.navigation.back
import tech.dorbevex.retailer.ui.navigation.waitForScreen

/**
 * Signs in and opens the All Services list. It then opens each live tile in turn and goes back to
 * the list each time. Next it checks that the upcoming section is shown and that its Offline PAN
 * entry takes no click. Last, it leaves through the top bar's Back icon to the dashboard.
 */
class AllServicesTest : AppTest() {
    @Test
    fun allServicesReachEachService() {
        signIn()
        click("All Services")
        waitForScreen("All Services")
        // Each pair is a tile label and the title of the screen that tile opens, so PAN Coupons
        // opens Buy Coupon. Waiting for All Services after each back makes the next click land on
        // the list.
        listOf(
            "Mobile Recharge" to "Mobile Recharge", "DTH Recharge" to "DTH Recharge",
            "VLE Registration" to "VLE Registration", "PAN Coupons" to "Buy Coupon",
        ).forEach { (service, screen) ->
            click(service)
            waitForScreen(screen)
            back()
            waitForScreen("All Services")
        }
        waitForText("Coming soon")
        compose.onNodeWithText("Offline PAN").assertHasNoClickAction()

        compose.onNodeWithContentDescription("Back").performClick()
        waitForScreen("Welcome back")
    }
}
