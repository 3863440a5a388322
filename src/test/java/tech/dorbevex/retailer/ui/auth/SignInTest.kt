/*
 * Sign-in screens (MainActivity against the backend stand-in): password, WhatsApp OTP and the
 * forced password change, each ending on the dashboard.
 */
package tech.dorbevex.retailer.ui.auth

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test
import tech.dorbevex.retailer.testing.AppTest

class SignInTest : AppTest() {
    @Test
    fun passwordSignInShowsServerRefusal() {
        launch()
        // The server's refusal, with the attempts left, reaches the screen. A correct login right
        // after still succeeds, so one failure does not lock the account.
        logIn(pwd = "Wrong@123")
        waitForText("Invalid user ID or password. 4 attempt(s) left")
        logIn()
        waitForText("Welcome back")
    }

    @Test
    fun whatsAppOtpSignIn() {
        launch()
        click("Log In with WhatsApp OTP")
        type("Mobile Number", "9876543210")
        click("Send OTP")
        waitForText("OTP sent to WhatsApp")
        // The OTP field is found by its content description. Sending the IME action while it is
        // empty brings up the six-digit prompt.
        val otpInput = compose.onNodeWithContentDescription("6-digit OTP Input")
        otpInput.performImeAction()
        waitForText("Enter the 6-digit OTP sent to your WhatsApp.")

        otpInput.performTextReplacement(backend.state.lastOtp("9876543210")!!)
        click("Verify & Continue")
        waitForText("Welcome back")
    }

    @Test
    fun forcedPasswordChangeRefusesMismatchThenReachesDashboard() {
        // Set before launch so the login answer demands a password change.
        backend.state.edit { account.mustChangePassword = true }
        launch()
        logIn()
        waitForText("Change Your Password")
        type("Current Password", password)
        type("New Password", "Fresh@2024")
        type("Confirm Password", "Fresh@2025")
        click("Save Password")
        waitForText("New password and confirmation do not match.")

        // Only the confirmation is retyped; the current and new password fields keep their values.
        type("Confirm Password", "Fresh@2024")
        click("Save Password")
        waitForText("Welcome back")
    }
}
