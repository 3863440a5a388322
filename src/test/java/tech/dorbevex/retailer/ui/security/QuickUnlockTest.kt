/*
 * The quick-unlock app lock (LockStateManager, QuickUnlockScreen, QuickUnlockConsentDialog and
 * BiometricPromptHelper) as MainActivity shows it, on a device whose screen lock and biometrics
 * come from Robolectric's shadows.
 */
package tech.dorbevex.retailer.ui.security

import android.app.KeyguardManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.cashfree.pg.api.CFPaymentGatewayService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import tech.dorbevex.retailer.MainActivity
import tech.dorbevex.retailer.testing.AppTest
import tech.dorbevex.retailer.ui.wallet.CashfreeLaunchRequest

class QuickUnlockTest : AppTest() {
    private val lockTitle = "Unlock DorbeVex Retailer"

    @Before
    fun secureDevice() {
        val keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java)
        shadowOf(keyguard).setIsDeviceSecure(true)
    }

    /** Signs in and accepts the consent dialog, verifying once through the system prompt. */
    private fun signInWithQuickUnlock() {
        launch()
        logIn()
        waitForText("Enable Quick Unlock?")
        click("Verify & enable")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitForText("Welcome back")
    }

    private fun assertGone(text: String) {
        compose.waitForIdle()
        assertTrue("$text is shown", compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun consentLocksColdStartAndFiveFailuresForceSignIn() {
        signInWithQuickUnlock()
        assertGone("Enable Quick Unlock?")

        restart()
        waitForText(lockTitle)
        waitForText("98••••3210")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitForText("Welcome back")
        assertGone(lockTitle)

        restart()
        waitForText(lockTitle)
        // One rejected match a frame, as a user's attempts come.
        repeat(4) { ShadowBiometricPrompt.failCurrentSessionOnce(); compose.waitForIdle() }
        waitForText("Authentication not recognized (4/5).")
        ShadowBiometricPrompt.failCurrentSessionOnce()
        waitForText("Retailer Login")
        assertEquals("Too many unlock failures. Sign in with password or WhatsApp OTP.", ShadowToast.getTextOfLatestToast())

        // The consent was offered once to this user: a new full sign-in does not ask again.
        logIn()
        waitForText("Welcome back")
        assertGone("Enable Quick Unlock?")
        restart()
        waitForText("Welcome back")
        assertGone(lockTitle)
    }

    @Test
    fun declinedConsentIsNotOfferedAgainUntilAppReset() {
        launch()
        logIn()
        click("Cancel")
        restart()
        waitForText("Welcome back")
        assertGone(lockTitle)

        compose.onNodeWithContentDescription("Menu").performClick()
        click("Settings")
        click("Log Out")
        logIn()
        waitForText("Welcome back")
        assertGone("Enable Quick Unlock?")

        // Reset App Data forgets the answer, so the next sign-in asks again.
        click("Profile")
        click("Reset App Data")
        logIn()
        waitForText("Enable Quick Unlock?")
    }

    @Test
    fun returnAfterAMinuteAwayLocksExceptDuringCheckout() {
        signInWithQuickUnlock()
        lateinit var activity: MainActivity
        scenario!!.onActivity { activity = it }
        /** Leaves the app and returns [ms] later: the stop is dated back by [ms]. */
        fun away(ms: Long) {
            scenario!!.moveToState(Lifecycle.State.CREATED)
            activity.lockStateManager.onAppBackgrounded(System.currentTimeMillis() - ms)
            scenario!!.moveToState(Lifecycle.State.RESUMED)
            compose.waitForIdle()
        }

        away(30_000)
        assertGone(lockTitle)
        away(61_000)
        waitForText(lockTitle)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitForText("Welcome back")

        // Away in the payment gateway's checkout, which has not answered yet.
        val gateway = CFPaymentGatewayService.getInstance()
        val answer = gateway.checkoutHandler
        gateway.checkoutHandler = { _, _ -> }
        try {
            activity.cashfreeSdkBridge.requestLaunch(CashfreeLaunchRequest("ord_1", "session_1", "sandbox"))
            compose.waitForIdle()
            away(61_000)
            assertGone(lockTitle)
        } finally {
            gateway.checkoutHandler = answer
        }
    }

    // A dialog holding text fields never gets idle under Robolectric on windows wider than 320dp
    // (robolectric/robolectric#8460), and the profile's password change is such a dialog.
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun passwordChangeResetsQuickUnlock() {
        signInWithQuickUnlock()
        click("Profile")
        click("Change Password")
        type("Current Password", password)
        type("New Password", "Fresh@2024")
        type("Confirm New Password", "Fresh@2024")
        click("Save Password")
        waitForText("Password updated cleanly.")
        click("Settings & Config")
        waitForText("Quick Unlock reset after password change for security.")

        restart()
        waitForText("Welcome back")
        assertGone(lockTitle)
    }
}
