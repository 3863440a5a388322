/*
 * Holds the quick-unlock screen state as one immutable value; by default every flag is off, the
 * failure count is zero and the texts are null.
 */
package tech.dorbevex.retailer.core.security

data class QuickUnlockUiState(
    val isLocked: Boolean = false,
    val isEnabled: Boolean = false,
    val showConsentSheet: Boolean = false,
    val hasDeviceScreenLock: Boolean = false,
    val canUseQuickUnlock: Boolean = false,
    val hasStrongBiometric: Boolean = false,
    val maskedAccountLabel: String? = null,
    val failedAttempts: Int = 0,
    val maxFailedAttempts: Int = MAX_ATTEMPTS,
    val statusNotice: String? = null,
    val requireLoginNavigation: Boolean = false
) {
    companion object {
        /**
         * The starting value of maxFailedAttempts when none is passed.
         */
        const val MAX_ATTEMPTS = 5
    }
}
