/*
 * Base of the tests that run the whole app as a user would: it starts the backend stand-in, points
 * the app at it and registers the keystore stand-in, then launches MainActivity through the
 * manifest (the real DorbeVexApp and Hilt graph). Helpers find text, type and click through the
 * Compose tree, waiting for network answers.
 */
package tech.dorbevex.retailer.testing

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.dorbevex.retailer.MainActivity
import tech.dorbevex.retailer.di.NetworkModule
import tech.dorbevex.stubs.backend.StubBackend
import tech.dorbevex.stubs.backend.startBackend
import tech.dorbevex.stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var backend: StubBackend
    var scenario: ActivityScenario<MainActivity>? = null

    /** The seed account's sign-in. */
    val identifier = "retailer01"
    val password = "Welcome@123"

    @Before
    fun startStandIns() {
        AndroidKeyStoreProvider.register()
        backend = startBackend()
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, backend.baseUrl)
    }

    @After
    fun stopStandIns() {
        scenario?.close()
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Closes the app and starts it again, as after a process restart. */
    fun restart() {
        scenario?.close()
        launch()
    }

    fun waitForText(text: String, substring: Boolean = true, timeoutMs: Long = 10_000): SemanticsNodeInteraction {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true)[0]
    }

    fun click(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        compose.onAllNodesWithText(text, substring = substring)[0].apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    /** Types into the text field whose label (or current text) is [label]. */
    fun type(label: String, value: String) {
        waitForText(label)
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0]
            .apply { runCatching { performScrollTo() } }
            .performTextReplacement(value)
        compose.waitForIdle()
    }

    /** Fills and submits the sign-in screen. */
    fun logIn(id: String = identifier, pwd: String = password) {
        type("Username or Mobile Number", id)
        type("Password", pwd)
        click("Log In")
    }

    /** Starts the app and signs in with the seed account, ending on the dashboard. */
    fun signIn() {
        launch()
        logIn()
        waitForText("Welcome back")
    }
}
