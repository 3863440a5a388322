/*
 * The settings route (MainActivity against the backend stand-in): the theme choice, the Quick
 * Unlock switch with its device checks, and sign-out. The device's screen lock and biometrics come
 * from Robolectric's shadows.
 */
package tech.dorbevex.retailer.ui.settings

import android.app.KeyguardManager
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import tech.dorbevex.retailer.core.security.AppThemeMode
import tech.dorbevex.retailer.testing.AppTest
import tech.dorbevex.retailer.testing.AppUnderTest

class SettingsTest : AppTest() {
    private fun openSettings() {
        waitForText("Welcome back")
        compose.onNodeWithContentDescription("Menu").performClick()
        click("Settings")
        waitForText("Appearance")
    }

    /** The luminance of the colour the theme gives a plain text on the settings screen. */
    private fun textLuminance(): Float {
        val layouts = mutableListOf<TextLayoutResult>()
        waitForText("Appearance").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.single().layoutInput.style.color.luminance()
    }

    private val quickUnlockSwitch get() = compose.onNode(isToggleable())

    @Test
    fun darkThemeRestylesAppAndSurvivesRestart() {
        signIn()
        openSettings()
        assertTrue("light theme draws dark text", textLuminance() < 0.5f)
        click("Dark")
        assertTrue("dark theme draws light text", textLuminance() > 0.5f)

        restart()
        openSettings()
        assertTrue("dark theme after restart", textLuminance() > 0.5f)
        // A new process reads the choice back from storage.
        assertEquals(AppThemeMode.DARK, AppUnderTest(backend).lockStateManager.themeMode.value)
    }

    @Test
    fun quickUnlockNeedsScreenLockAndDisablingRemovesLock() {
        signIn()
        openSettings()
        waitForText("Set device PIN/Pattern/Password first.")
        quickUnlockSwitch.assertIsNotEnabled().assertIsOff()

        // The user sets a screen lock in the system settings and comes back.
        val keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java)
        shadowOf(keyguard).setIsDeviceSecure(true)
        scenario!!.moveToState(Lifecycle.State.CREATED)
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        waitForText("Uses OS Fingerprint or Screen Lock")
        quickUnlockSwitch.assertIsEnabled().performClick()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitForText("Quick Unlock enabled cleanly.")

        restart()
        waitForText("Unlock DorbeVex Retailer")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        openSettings()
        quickUnlockSwitch.assertIsOn().performClick()
        waitForText("Quick Unlock disabled.")
        quickUnlockSwitch.assertIsOff()

        restart()
        openSettings()
        click("Log Out")
        waitForText("Retailer Login")
        restart()
        waitForText("Retailer Login")
    }
}
