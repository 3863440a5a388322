/*
 * LockStateManager's decisions over the real encrypted stores, with a device whose screen lock
 * the test sets: when a start or a return locks the app, when failures or a removed screen lock
 * end the session, and when quick unlock is offered and reset.
 */
package tech.dorbevex.retailer.core.security

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tech.dorbevex.stubs.keystore.AndroidKeyStoreProvider

/**
 * Robolectric supplies the Application that both encrypted stores are built on, and each test gets
 * new instances from setUp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockStateManagerTest {
    /**
     * Fake device: `secure` drives both the screen-lock check and the biometric-or-credential
     * check, so setting it false mid-test acts as a removed screen lock. Strong biometrics are
     * always reported absent and the probe key always valid.
     */
    private val device = object : DeviceSecurityCapability {
        var secure = true
        override fun hasSecureScreenLock() = secure
        override fun canAuthenticateBiometricOrCredential() = secure
        override fun hasStrongBiometricEnrolled() = false
        override fun ensureOrValidateBiometricProbeKey() = true
    }
    private lateinit var tokens: SecureSessionStore
    private lateinit var quick: EncryptedQuickUnlockStorage
    private lateinit var manager: LockStateManager
    /**
     * Reads `manager` on every access, so after `coldStart` replaces the manager this reports the
     * new one's state.
     */
    private val state get() = manager.lockState.value

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.register()
        tokens = SecureSessionStore(RuntimeEnvironment.getApplication())
        quick = EncryptedQuickUnlockStorage(RuntimeEnvironment.getApplication())
        manager = LockStateManager(tokens, quick, device)
    }

    /**
     * Saves tokens "at"/"rt" with a 900 lifetime, then reports the full login with mobile
     * "9876543210", the number later shown masked as "98••••3210".
     */
    private fun logIn(user: String = "usr_1", mustChange: Boolean = false) {
        tokens.saveSession("at", "rt", 900, user, mustChange)
        manager.onFullLoginSuccess(user, "9876543210", mustChange)
    }

    /** A new process over the same storage. */
    private fun coldStart(): QuickUnlockUiState {
        // Only the manager is rebuilt; `tokens` and `quick` carry over, so whatever the manager
        // kept only in memory is gone.
        manager = LockStateManager(tokens, quick, device)
        manager.evaluateColdStart()
        return state
    }

    @Test
    fun coldStartLocksOnlyWithConsentOnASecureDevice() {
        // With no login, no consent, or consent declined, a cold start stays unlocked. Only after
        // enabling does it lock, showing the first two and last four digits.
        assertFalse(coldStart().isLocked)
        logIn()
        manager.declineConsent()
        assertFalse(coldStart().isLocked)
        assertTrue(manager.enableAfterConsent("9876543210"))
        assertEquals(true to "98••••3210", coldStart().let { it.isLocked to it.maskedAccountLabel })

        // With the screen lock gone, a cold start does not lock: it sends the user to login,
        // clears the refresh token and turns quick unlock off for usr_1.
        device.secure = false
        val unlocked = coldStart()
        assertEquals(false to true, unlocked.isLocked to unlocked.requireLoginNavigation)
        assertEquals("Device screen lock was removed. Sign in again for security.", unlocked.statusNotice)
        assertNull(tokens.getRefreshToken())
        assertFalse(quick.isEnabledForUser("usr_1"))
    }

    @Test
    fun returningLocksAfterAMinuteAwayOutsideCheckout() {
        logIn()
        manager.enableAfterConsent("9876543210")
        // 1,059,999 − 1,000,000 = 59,999 ms away, just under a minute, so the app stays unlocked.
        manager.onAppBackgrounded(1_000_000)
        manager.onAppForegrounded(false, 1_059_999)
        assertFalse(state.isLocked)
        manager.onAppBackgrounded(1_000_000)
        // Returning with `true` after 100,000 ms away does not lock. The next foreground at
        // 1,200,000 comes with no new background and does not lock either.
        manager.onAppForegrounded(true, 1_100_000)
        manager.onAppForegrounded(false, 1_200_000)
        assertFalse(state.isLocked)
        manager.onAppBackgrounded(2_000_000)
        // Exactly 60,000 ms away locks, so a full minute is enough.
        manager.onAppForegrounded(false, 2_060_000)
        assertTrue(state.isLocked)
    }

    @Test
    fun fifthFailedUnlockForcesFullLogin() {
        logIn()
        manager.enableAfterConsent("9876543210")
        // Cold start first so the session begins locked.
        coldStart()
        // Four failures keep the lock and count them as "(4/5)". The fifth ends the session,
        // clears the refresh token, and afterwards a cold start no longer locks.
        repeat(4) { manager.onUnlockAttemptFailed() }
        assertEquals(true to "Authentication not recognized (4/5).", state.isLocked to state.statusNotice)
        manager.onUnlockAttemptFailed()
        assertEquals(false to true, state.isLocked to state.requireLoginNavigation)
        assertEquals("Too many unlock failures. Sign in with password or WhatsApp OTP.", state.statusNotice)
        assertNull(tokens.getRefreshToken())
        assertFalse(coldStart().isLocked)
    }

    @Test
    fun consentIsOfferedOncePerUserAndResetByPasswordChange() {
        // A login that must change its password gets no consent sheet. A normal login does, and
        // after a decline the same user is not asked again.
        logIn(mustChange = true)
        assertFalse(state.showConsentSheet)
        logIn()
        assertTrue(state.showConsentSheet)
        manager.declineConsent()
        logIn()
        assertFalse(state.showConsentSheet)

        // A different user is asked separately. Once usr_2 has enabled quick unlock, logging in
        // again shows it enabled with no sheet.
        logIn("usr_2")
        assertTrue(state.showConsentSheet)
        manager.enableAfterConsent("9876543210")
        logIn("usr_2")
        assertEquals(true to false, state.isEnabled to state.showConsentSheet)

        // The password-change reset turns quick unlock off but keeps the refresh token "rt", so
        // the session survives and a cold start stays unlocked.
        manager.onPasswordChangedSecurityReset()
        assertEquals("Quick Unlock reset after password change for security.", state.statusNotice)
        assertFalse(state.isEnabled)
        assertEquals("rt", tokens.getRefreshToken())
        assertFalse(coldStart().isLocked)

        // On a device without a screen lock, even a new user is not offered consent.
        device.secure = false
        logIn("usr_3")
        assertFalse(state.showConsentSheet)
    }
}
