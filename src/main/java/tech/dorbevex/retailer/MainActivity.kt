/*
 * Hosts the retailer app's single Compose UI and ties session, payment-checkout and app-lock state
 * into it. onCreate registers the checkout callback, evaluates the cold-start lock state, picks
 * the starting route from the stored session, and then composes the theme. While locked, the
 * screen shows only the quick-unlock UI; otherwise it shows the navigation graph and, when
 * requested, the quick-unlock consent dialog. Collectors started from the composition react to
 * session expiry, checkout launch requests and lock-driven login redirects. onStart and onStop
 * report foreground and background transitions to the lock manager.
 */
package tech.dorbevex.retailer

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import tech.dorbevex.retailer.core.network.SessionEvent
import tech.dorbevex.retailer.core.network.SessionEventBus
import tech.dorbevex.retailer.core.security.AppThemeMode
import tech.dorbevex.retailer.core.security.LockStateManager
import tech.dorbevex.retailer.core.ui.components.SessionExpiredDialog
import tech.dorbevex.retailer.core.ui.theme.DorbeVexTheme
import tech.dorbevex.retailer.data.repository.AuthRepository
import tech.dorbevex.retailer.ui.navigation.DorbeVexNavGraph
import tech.dorbevex.retailer.ui.security.QuickUnlockConsentDialog
import tech.dorbevex.retailer.ui.security.QuickUnlockScreen
import tech.dorbevex.retailer.ui.wallet.CashfreeSdkBridge

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var authRepository: AuthRepository

    @Inject
    lateinit var sessionEventBus: SessionEventBus

    @Inject
    lateinit var cashfreeSdkBridge: CashfreeSdkBridge

    @Inject
    lateinit var lockStateManager: LockStateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate, which the AndroidX splash screen
        // API requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        cashfreeSdkBridge.registerCallback()
        // The cold-start lock state is evaluated before setContent, so the first frame already
        // reads a settled lockState.
        lockStateManager.evaluateColdStart()

        // The route is computed only once per activity creation. For example, with no active
        // session it is "login" even if a password change is pending, and with a session plus a
        // pending change it is "force_password_change".
        val initialRoute = when {
            !authRepository.hasActiveSession() -> "login"
            authRepository.mustChangePassword() -> "force_password_change"
            else -> "dashboard"
        }

        setContent {
            val themeMode by lockStateManager.themeMode.collectAsState()
            // SYSTEM follows the device dark-mode setting, while LIGHT and DARK override it.
            val useDarkTheme = when (themeMode) {
                AppThemeMode.SYSTEM -> isSystemInDarkTheme()
                AppThemeMode.LIGHT -> false
                AppThemeMode.DARK -> true
            }
            DorbeVexTheme(
                darkTheme = useDarkTheme,
            ) {
            val navController = rememberNavController()
            // This uses remember, not rememberSaveable, so a pending expiry dialog is not restored
            // after a configuration change.
            var showSessionExpiredDialog by remember { mutableStateOf(false) }
            val lockUi by lockStateManager.lockState.collectAsState()

            LaunchedEffect(Unit) {
                // The local session is cleared before the dialog is shown, so the stored session
                // is already gone while the user reads it.
                sessionEventBus.events.collect { event ->
                    if (event is SessionEvent.SessionExpired) {
                        authRepository.clearLocalSession()
                        showSessionExpiredDialog = true
                    }
                }
            }

            LaunchedEffect(Unit) {
                // Each launch request starts checkout with this activity as the host.
                cashfreeSdkBridge.launchRequests.collect { request ->
            cashfreeSdkBridge.launchCheckout(this@MainActivity, request)
                }
            }

            // Re-checked whenever the lock state asks for a return to login
            LaunchedEffect(lockUi.requireLoginNavigation) {
                if (lockUi.requireLoginNavigation) {
                    // The request is consumed before navigating, so the same flag value does not
                    // trigger a second redirect.
                    lockStateManager.consumeLoginNavigation()
                    // The reason (too many failures, screen lock removed...) is shown with the redirect.
                    lockUi.statusNotice?.let { Toast.makeText(this@MainActivity, it, Toast.LENGTH_LONG).show() }
                    navController.navigate("login") {
                        // popUpTo(0) with inclusive removes the whole back stack, so Back cannot
                        // return to screens reached before the redirect.
                        popUpTo(0) { inclusive = true }
                    }
                }
            }

            // While locked, the navigation graph is not composed at all, and the unlock screen
            // replaces it.
            if (lockUi.isLocked) {
                QuickUnlockScreen(
                    lockState = lockUi,
                    onUnlockSuccess = { lockStateManager.onUnlockSucceeded() },
                    onUnlockFailedAttempt = { lockStateManager.onUnlockAttemptFailed() },
                    onUsePasswordInstead = {
                        lockStateManager.forceFullReauth("Signed out of Quick Unlock. Enter password or OTP.")
                    },
                )
            } else {
                DorbeVexNavGraph(
                    navController = navController,
                    initialRoute = initialRoute,
                )

                if (lockUi.showConsentSheet) {
                    // A null account label is shown as "Service Bite Partner", but the enable
                    // callback passes "Partner" instead.
                    QuickUnlockConsentDialog(
                        accountLabel = lockUi.maskedAccountLabel ?: "Service Bite Partner",
                        hasStrongBiometric = lockUi.hasStrongBiometric,
                        onConsentVerified = {
                            lockStateManager.enableAfterConsent(
                                lockUi.maskedAccountLabel ?: "Partner",
                            )
                        },
                        onDecline = { lockStateManager.declineConsent() },
                    )
                }
            }

            // The expiry dialog sits outside the lock branch, so it can appear over either the
            // unlock screen or the app.
            if (showSessionExpiredDialog) {
                SessionExpiredDialog(
                    onAcknowledge = {
                        showSessionExpiredDialog = false
                        navController.navigate("login") {
                            popUpTo(0) { inclusive = true }
                        }
                    },
                )
            }
        }
        }
    }

    override fun onStart() {
        super.onStart()
        // The checkout-active flag is passed along so the lock manager can treat a return from
        // checkout differently from an ordinary return.
        lockStateManager.onAppForegrounded(cashfreeSdkBridge.isCheckoutActive)
    }

    override fun onStop() {
        super.onStop()
        lockStateManager.onAppBackgrounded()
    }
}
