/*
 * Profile (MainActivity against the backend stand-in, reached through the bottom bar): the account,
 * contact verification by OTP, password change and sign-out.
 */
package tech.dorbevex.retailer.ui.profile

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import tech.dorbevex.retailer.testing.AppTest

class ProfileTest : AppTest() {
    private fun openProfile() {
        signIn()
        click("Profile")
        waitForText("Security & Support")
    }

    /** Sends a code from the open OTP screen, refuses [wrong] first when given, then submits the printed one. */
    private fun verifyWithPrintedCode(target: String, wrong: Boolean = false) {
        click("Send OTP")
        waitForText("Submit")
        val code = backend.state.lastOtp(target)!!
        if (wrong) {
            enterOtp("%06d".format((code.toInt() + 1) % 1_000_000))
            waitForText("Incorrect OTP")
        }
        enterOtp(code)
    }

    private fun enterOtp(code: String) {
        compose.onNodeWithContentDescription("6-digit OTP Input").performTextReplacement(code)
        click("Submit")
    }

    @Test
    fun profileShowsAccountAndVerifiesContactsByOtp() {
        backend.state.edit { account.mobileVerified = false; account.emailVerified = false }
        openProfile()
        waitForText("Asha Traders")
        waitForText("9876543210")
        waitForText("asha.traders@example.com")

        click("Verify WhatsApp")
        waitForText("Target WhatsApp: 9876543210")
        verifyWithPrintedCode("9876543210", wrong = true)
        waitForText("Change Mobile")
        assertTrue(backend.state.edit { account.mobileVerified })

        click("Verify Email")
        waitForText("Target Email: asha.traders@example.com")
        verifyWithPrintedCode("asha.traders@example.com")
        waitForText("Change Email")
        assertTrue(backend.state.edit { account.emailVerified })
    }

    // A dialog holding a text field never gets idle under Robolectric on a window wider than 320dp
    // (robolectric/robolectric#8460), so this test runs on a narrower phone.
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun passwordChangeNeedsTheCurrentPasswordAndEightCharacters() {
        openProfile()
        click("Change Password")
        type("Current Password", password)
        type("New Password", "short")
        type("Confirm New Password", "short")
        click("Save Password")
        waitForText("Enter current password and an 8+ character new password.")

        type("Current Password", "Wrong@123")
        type("New Password", "Better@2024")
        type("Confirm New Password", "Better@2024")
        click("Save Password")
        waitForText("Current password is incorrect.")

        type("Current Password", password)
        click("Save Password")
        waitForText("Password updated cleanly. Other active sessions were signed out.")
        assertEquals("Better@2024", backend.state.edit { account.password })
        // The fresh tokens were stored: the session survives a restart.
        restart()
        waitForText("Welcome back")
    }

    @Test
    fun signOutEndsOnSignIn() {
        openProfile()
        click("Sign out")
        waitForText("Retailer Login")
        assertTrue(backend.state.edit { sessions.isEmpty() })
        restart()
        waitForText("Retailer Login")
    }
}
