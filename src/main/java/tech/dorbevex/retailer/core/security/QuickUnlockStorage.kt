/*
 * Persistence contract for per-user quick-unlock enrollment, the once-per-user consent-prompt flag
 * and the theme mode; LockStateManager reads and writes it for every lock decision.
 */
package tech.dorbevex.retailer.core.security

/**
 * SBR UI preferences and per-user quick-unlock consent / consent-prompt flags.
 */
interface QuickUnlockStorage {
    fun isEnabledForUser(userId: String): Boolean
    fun hasPromptedConsentForUser(userId: String): Boolean
    fun markConsentPromptedForUser(userId: String)
    fun enableForUser(userId: String, accountLabel: String)
    fun disable()

    /** Masked account hint saved at consent. */
    fun getEnrolledAccountLabel(): String?

    fun getEnrolledUserId(): String?

    fun clearAll()

    /** Persisted theme mode. */
    fun getThemeMode(): AppThemeMode

    fun setThemeMode(mode: AppThemeMode)
}
