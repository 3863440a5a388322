/*
 * App start (MainActivity against the backend stand-in): the first screen follows the stored
 * session.
 */
package tech.dorbevex.retailer.ui.navigation

import org.junit.Test
import tech.dorbevex.retailer.testing.AppTest

class AppStartTest : AppTest() {
    @Test
    fun startRoutesByStoredSession() {
        launch()
        waitForText("Retailer Login")

        logIn()
        waitForText("Welcome back")
        restart()
        waitForText("Welcome back")
    }

    @Test
    fun pendingPasswordChangeStartsOnForcedChange() {
        backend.state.edit { account.mustChangePassword = true }
        launch()
        logIn()
        waitForText("Change Your Password")
        restart()
        waitForText("Change Your Password")
    }
}
