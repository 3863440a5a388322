/*
 * Decides whether the app should show a quick-unlock lock screen and publishes that decision as a
 * StateFlow of QuickUnlockUiState, alongside a persisted theme mode. Lifecycle callbacks drive it:
 * onAppBackgrounded records a timestamp, and onAppForegrounded checks whether enough time has
 * passed before handing off to evaluateColdStart. evaluateColdStart reads tokens, per-user consent
 * and device capability, then locks, leaves the app unlocked, or forces a full login. Login,
 * consent, unlock-attempt and logout methods change the same state; some replace it with a fresh
 * QuickUnlockUiState, while others copy it so unrelated fields survive.
 */
package tech.dorbevex.retailer.core.security

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * SBR quick-unlock / screen-lock UX state.
 *
 * Cold start: unlock modal only when [quickUnlockStorage] consented for the saved user.
 * Consent appears on full login when [DeviceSecurityCapability] allows biometric or device credential.
 */
@Singleton
class LockStateManager @Inject constructor(
    private val tokenStorage: TokenStorage,
    private val quickUnlockStorage: QuickUnlockStorage,
    private val deviceCapability: DeviceSecurityCapability,
) {
    /**
     * Single source of truth for the lock UI. Methods that build a new QuickUnlockUiState drop the
     * consent prompt and failure counter, while methods that copy the state keep them.
     */
    private val _lockState = MutableStateFlow(QuickUnlockUiState())
    val lockState: StateFlow<QuickUnlockUiState> = _lockState.asStateFlow()

    /**
     * Seeded once from storage at construction; setThemeMode writes storage first and then the
     * flow, so the two stay in step.
     */
    private val _themeMode = MutableStateFlow(quickUnlockStorage.getThemeMode())
    val themeMode: StateFlow<AppThemeMode> = _themeMode.asStateFlow()

    /**
     * Zero means no pending background timestamp. onAppForegrounded resets it to zero on every
     * path, so one backgrounding is consumed at most once.
     */
    private var lastBackgroundedAtMs: Long = 0L

    fun setThemeMode(mode: AppThemeMode) {
        quickUnlockStorage.setThemeMode(mode)
        _themeMode.value = mode
    }

    fun onAppBackgrounded(nowMs: Long = System.currentTimeMillis()) {
        lastBackgroundedAtMs = nowMs
    }

    /**
     * Re-eval lock only after a meaningful absence (>= 60s). Short switches must not prompt.
     */
    fun onAppForegrounded(externalPaymentFlowActive: Boolean, nowMs: Long = System.currentTimeMillis()) {
        // While an external payment flow is active, returning to the app never locks, and the
        // stored timestamp is discarded so the payment round trip is not counted as absence.
        if (externalPaymentFlowActive) {
            lastBackgroundedAtMs = 0L
            return
        }
        // Example: backgrounded at 1_000_000 and foregrounded at 1_045_000 gives 45_000 ms, which
        // is below 60_000, so nothing is re-evaluated. Without a prior onAppBackgrounded the away
        // time is 0.
        val awayMs = if (lastBackgroundedAtMs > 0L) nowMs - lastBackgroundedAtMs else 0L
        lastBackgroundedAtMs = 0L
        if (awayMs < BACKGROUND_LOCK_THRESHOLD_MS) return

        // These checks repeat gates from evaluateColdStart so that a missing session or disabled
        // quick unlock returns early; otherwise evaluateColdStart would rebuild the state and
        // could clear enrollment.
        val userId = tokenStorage.getUserId() ?: ""
        val hasTokens = !tokenStorage.getRefreshToken().isNullOrBlank() &&
            !tokenStorage.getMustChangePassword() &&
            userId.isNotBlank()
        if (!hasTokens) return
        if (!quickUnlockStorage.isEnabledForUser(userId)) return

        evaluateColdStart()
    }

    /** Reads live tokens + device capability. */
    fun evaluateColdStart() {
        val refreshToken = tokenStorage.getRefreshToken()
        val userId = tokenStorage.getUserId() ?: ""
        val mustChange = tokenStorage.getMustChangePassword()
        val hasSecure = deviceCapability.hasSecureScreenLock()
        val hasBio = deviceCapability.canAuthenticateBiometricOrCredential()
        val strongBio = deviceCapability.hasStrongBiometricEnrolled()

        // With no usable session the app never locks. Enrollment is cleared only when the user id
        // is blank, not when only a password change is pending.
        if (refreshToken.isNullOrBlank() || userId.isBlank() || mustChange) {
            val enrolledUserId = quickUnlockStorage.getEnrolledUserId()
            if (!enrolledUserId.isNullOrBlank() && userId.isBlank()) {
                quickUnlockStorage.disable()
            }
            _lockState.update {
                QuickUnlockUiState(
                    isLocked = false,
                    isEnabled = false,
                    hasDeviceScreenLock = hasSecure,
                    canUseQuickUnlock = hasBio,
                    hasStrongBiometric = strongBio,
                )
            }
            return
        }

        // The session is valid but this user never consented, so the app stays unlocked and still
        // exposes the stored label.
        if (!quickUnlockStorage.isEnabledForUser(userId)) {
            _lockState.update {
                QuickUnlockUiState(
                    isLocked = false,
                    isEnabled = false,
                    hasDeviceScreenLock = hasSecure,
                    canUseQuickUnlock = hasBio,
                    hasStrongBiometric = strongBio,
                    maskedAccountLabel = quickUnlockStorage.getEnrolledAccountLabel(),
                )
            }
            return
        }

        // Consent exists but the device has lost its screen lock or authenticator, so both
        // enrollment and session are dropped and a full login is demanded.
        if (!hasSecure || !hasBio) {
            quickUnlockStorage.disable()
            tokenStorage.clearSession()
            _lockState.update {
                QuickUnlockUiState(
                    isLocked = false,
                    isEnabled = false,
                    requireLoginNavigation = true,
                    statusNotice = "Device screen lock was removed. Sign in again for security.",
                    hasDeviceScreenLock = false,
                    canUseQuickUnlock = false,
                    hasStrongBiometric = false,
                )
            }
            return
        }

        // The probe key is checked only when strong biometrics are enrolled. A false result is
        // treated as a biometric change and ends the session in the same way as the case above.
        if (strongBio) {
            if (!deviceCapability.ensureOrValidateBiometricProbeKey()) {
                quickUnlockStorage.disable()
                tokenStorage.clearSession()
                _lockState.update {
                    QuickUnlockUiState(
                        isLocked = false,
                        isEnabled = false,
                        requireLoginNavigation = true,
                        statusNotice = "Device biometrics changed. Sign in with password or OTP.",
                        hasDeviceScreenLock = hasSecure,
                        canUseQuickUnlock = hasBio,
                        hasStrongBiometric = strongBio,
                    )
                }
                return
            }
        }

        // Every gate has passed, so the lock modal is shown and the failure count restarts at
        // zero.
        _lockState.update {
            QuickUnlockUiState(
                isLocked = true,
                isEnabled = true,
                maskedAccountLabel = quickUnlockStorage.getEnrolledAccountLabel(),
                hasDeviceScreenLock = hasSecure,
                canUseQuickUnlock = hasBio,
                hasStrongBiometric = strongBio,
                failedAttempts = 0,
            )
        }
    }

    /**
     * Refreshes the capability fields on the current state without touching isLocked,
     * failedAttempts or notices. Quick unlock stays available only with a secure device, working
     * authentication and a known user. Losing the screen lock also clears enrollment; losing only
     * biometric ability does not.
     */
    fun refreshCapabilitiesOnly() {
        val userId = tokenStorage.getUserId() ?: ""
        val hasSecure = deviceCapability.hasSecureScreenLock()
        val hasBio = deviceCapability.canAuthenticateBiometricOrCredential()
        val strongBio = deviceCapability.hasStrongBiometricEnrolled()
        val enabled = if (hasSecure && hasBio && userId.isNotBlank()) {
            quickUnlockStorage.isEnabledForUser(userId)
        } else {
            if (!hasSecure) {
                quickUnlockStorage.disable()
            }
            false
        }
        _lockState.update {
            it.copy(
                hasDeviceScreenLock = hasSecure,
                canUseQuickUnlock = hasBio,
                hasStrongBiometric = strongBio,
                isEnabled = enabled,
                maskedAccountLabel = quickUnlockStorage.getEnrolledAccountLabel(),
            )
        }
    }

    /**
     * Enrollment belonging to a different user is cleared first, so the isEnabledForUser check
     * below sees only this user's consent.
     */
    fun onFullLoginSuccess(userId: String, accountDisplay: String, mustChangePassword: Boolean) {
        val enrolled = quickUnlockStorage.getEnrolledUserId()
        if (enrolled != null && enrolled != userId) {
            quickUnlockStorage.disable()
        }
        val hasSecure = deviceCapability.hasSecureScreenLock()
        val hasBio = deviceCapability.canAuthenticateBiometricOrCredential()
        val strongBio = deviceCapability.hasStrongBiometricEnrolled()
        // A pending password change suppresses both quick unlock and the consent prompt.
        val identityGateBlocksLockModal = mustChangePassword
        val reuse = !identityGateBlocksLockModal &&
            hasSecure &&
            hasBio &&
            quickUnlockStorage.isEnabledForUser(userId)
        // Consent is offered at most once per user: it is skipped when quick unlock is already
        // reused and after hasPromptedConsentForUser reports an earlier prompt.
        val promptConsent = !identityGateBlocksLockModal &&
            hasSecure &&
            hasBio &&
            !reuse &&
            !quickUnlockStorage.hasPromptedConsentForUser(userId)
        // The label comes from masking the login display value, not from storage.
        _lockState.update {
            QuickUnlockUiState(
                isLocked = false,
                isEnabled = reuse,
                showConsentSheet = promptConsent,
                hasDeviceScreenLock = hasSecure,
                canUseQuickUnlock = hasBio,
                hasStrongBiometric = strongBio,
                maskedAccountLabel = maskAccountLabel(accountDisplay),
                failedAttempts = 0,
            )
        }
    }

    /**
     * Returns false and records a decline when there is no user or the device cannot authenticate.
     * Because it copies the state, isLocked and failedAttempts are left unchanged.
     */
    fun enableAfterConsent(accountDisplay: String): Boolean {
        val userId = tokenStorage.getUserId() ?: ""
        if (userId.isBlank() || !deviceCapability.hasSecureScreenLock() || !deviceCapability.canAuthenticateBiometricOrCredential()) {
            declineConsent()
            return false
        }
        deviceCapability.ensureOrValidateBiometricProbeKey()
        val masked = maskAccountLabel(accountDisplay)
        quickUnlockStorage.enableForUser(userId, masked)
        _lockState.update {
            it.copy(
                showConsentSheet = false,
                isEnabled = true,
                maskedAccountLabel = masked,
                statusNotice = null,
            )
        }
        return true
    }

    /**
     * Recording the prompt per user stops onFullLoginSuccess from offering consent to that user
     * again.
     */
    fun declineConsent() {
        val userId = tokenStorage.getUserId() ?: ""
        if (userId.isNotBlank()) {
            quickUnlockStorage.markConsentPromptedForUser(userId)
        }
        _lockState.update { it.copy(showConsentSheet = false) }
    }

    fun disableFromSettings() {
        quickUnlockStorage.disable()
        _lockState.update {
            it.copy(
                isLocked = false,
                isEnabled = false,
                showConsentSheet = false,
            )
        }
    }

    /**
     * Copies the state, so capabilities and counters remain. Only quick unlock is reset; the
     * session is kept.
     */
    fun onPasswordChangedSecurityReset() {
        quickUnlockStorage.disable()
        _lockState.update {
            it.copy(
                isLocked = false,
                isEnabled = false,
                showConsentSheet = false,
                statusNotice = "Quick Unlock reset after password change for security.",
            )
        }
    }

    /** Reset App Data: forgets enrollment and every user's consent answer; the theme stays. */
    fun clearStoredData() {
        quickUnlockStorage.clearAll()
    }

    /**
     * Unlike forceFullReauth, this neither clears tokens nor sets requireLoginNavigation.
     */
    fun onSessionRevokedOrLoggedOut() {
        quickUnlockStorage.disable()
        _lockState.update {
            QuickUnlockUiState(
                isLocked = false,
                isEnabled = false,
                hasDeviceScreenLock = deviceCapability.hasSecureScreenLock(),
                canUseQuickUnlock = deviceCapability.canAuthenticateBiometricOrCredential(),
                hasStrongBiometric = deviceCapability.hasStrongBiometricEnrolled(),
            )
        }
    }

    /**
     * An unlock that passes after the refresh token has disappeared is not honoured; it becomes a
     * forced full login instead.
     */
    fun onUnlockSucceeded() {
        if (tokenStorage.getRefreshToken().isNullOrBlank()) {
            forceFullReauth("Session no longer available. Sign in again.")
            return
        }
        _lockState.update {
            it.copy(isLocked = false, failedAttempts = 0, statusNotice = null, requireLoginNavigation = false)
        }
    }

    fun onUnlockAttemptFailed() {
        // Example with the limit of 5: the fifth failure (next = 5) forces full reauth instead of
        // storing the count, so the notice only ever shows 1/5 through 4/5.
        val next = _lockState.value.failedAttempts + 1
        if (next >= MAX_UNLOCK_FAILURES) {
            forceFullReauth("Too many unlock failures. Sign in with password or WhatsApp OTP.")
            return
        }
        _lockState.update {
            it.copy(
                failedAttempts = next,
                statusNotice = "Authentication not recognized ($next/$MAX_UNLOCK_FAILURES).",
            )
        }
    }

    /**
     * Builds a fresh state, so failedAttempts, the consent prompt and the label return to their
     * defaults, while capabilities are re-read live.
     */
    fun forceFullReauth(notice: String? = null) {
        quickUnlockStorage.disable()
        tokenStorage.clearSession()
        _lockState.update {
            QuickUnlockUiState(
                isLocked = false,
                isEnabled = false,
                requireLoginNavigation = true,
                statusNotice = notice,
                hasDeviceScreenLock = deviceCapability.hasSecureScreenLock(),
                canUseQuickUnlock = deviceCapability.canAuthenticateBiometricOrCredential(),
                hasStrongBiometric = deviceCapability.hasStrongBiometricEnrolled(),
            )
        }
    }

    /**
     * Clears the one-shot requireLoginNavigation flag so a login redirect is not triggered a second
     * time.
     */
    fun consumeLoginNavigation() {
        _lockState.update { it.copy(requireLoginNavigation = false) }
    }

    companion object {
        const val BACKGROUND_LOCK_THRESHOLD_MS = 60_000L
        private const val MAX_UNLOCK_FAILURES = 5

        fun maskAccountLabel(raw: String): String {
            val s = raw.trim()
            if (s.isBlank()) return "Registered Partner"
            if (s.contains("@")) {
                val parts = s.split("@")
                val local = parts.getOrNull(0) ?: ""
                val domain = parts.getOrNull(1) ?: ""
                return "${local.take(2)}••••@$domain"
            }
            val digits = s.filter { it.isDigit() }
            if (digits.length >= 6) {
                return "${digits.take(2)}••••${digits.takeLast(4)}"
            }
            return "${s.take(2)}••••"
        }
    }
}
