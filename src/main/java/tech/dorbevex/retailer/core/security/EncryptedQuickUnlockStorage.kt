/*
 * Keeps quick-unlock enrollment (one enrolled user id, an account label and the user last prompted
 * for consent) plus the theme setting in a single encrypted preferences file. The file is opened
 * lazily on first access. Every method synchronizes on the instance, so reads and edits never
 * interleave. Writes use apply, which updates memory at once and disk later. Enabling also records
 * the consent prompt; disable keeps that record, while clearAll drops everything but the theme.
 */
package tech.dorbevex.retailer.core.security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EncryptedQuickUnlockStorage @Inject constructor(
    @ApplicationContext private val context: Context
) : QuickUnlockStorage {

    companion object {
        private const val PREFS_NAME = "dorbevex_quick_unlock_prefs"
        private const val KEY_ENABLED = "quick_unlock_enabled"
        private const val KEY_USER_ID = "quick_unlock_user_id"
        private const val KEY_LABEL = "quick_unlock_label"
        private const val KEY_PROMPTED_USER = "quick_unlock_prompted_user_id"
        private const val KEY_THEME = "app_theme_mode"
    }

    /**
     * The master key and encrypted file are created on first use of prefs, not at construction;
     * SIV makes key-name encryption deterministic so lookups by name still match, while values use
     * GCM.
     */
    private val prefs: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    @Synchronized
    override fun isEnabledForUser(userId: String): Boolean {
        if (userId.isBlank()) return false
        // Both must hold, so enabled for a different user, or a leftover id with the flag false,
        // gives false.
        return prefs.getBoolean(KEY_ENABLED, false) &&
            prefs.getString(KEY_USER_ID, null) == userId
    }

    @Synchronized
    override fun getEnrolledUserId(): String? =
        prefs.getString(KEY_USER_ID, null)

    @Synchronized
    override fun getEnrolledAccountLabel(): String? =
        prefs.getString(KEY_LABEL, null)

    @Synchronized
    override fun enableForUser(userId: String, accountLabel: String) {
        // Blank ids are ignored silently, so an empty user is never enrolled.
        if (userId.isBlank()) return
        prefs.edit()
            .putBoolean(KEY_ENABLED, true)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_LABEL, accountLabel)
            .putString(KEY_PROMPTED_USER, userId)
            .apply()
    }

    @Synchronized
    override fun disable() {
        // KEY_PROMPTED_USER is left in place, so after disabling, the same user is not asked for
        // consent again.
        prefs.edit()
            .putBoolean(KEY_ENABLED, false)
            .remove(KEY_USER_ID)
            .remove(KEY_LABEL)
            .apply()
    }

    @Synchronized
    override fun hasPromptedConsentForUser(userId: String): Boolean {
        if (userId.isBlank()) return false
        return prefs.getString(KEY_PROMPTED_USER, null) == userId
    }

    @Synchronized
    override fun markConsentPromptedForUser(userId: String) {
        if (userId.isBlank()) return
        // Only one id is remembered: marking user B replaces A, after which
        // hasPromptedConsentForUser(A) returns false.
        prefs.edit().putString(KEY_PROMPTED_USER, userId).apply()
    }

    @Synchronized
    override fun clearAll() {
        // Keep non-secret preferences (theme) but drop all credential metadata flags
        val theme = prefs.getString(KEY_THEME, "SYSTEM")
        // The theme is read before clear so it survives; if none was stored, "SYSTEM" is written
        // back explicitly.
        prefs.edit().clear().putString(KEY_THEME, theme).apply()
    }

    @Synchronized
    override fun getThemeMode(): AppThemeMode =
        AppThemeMode.fromStored(prefs.getString(KEY_THEME, "SYSTEM"))

    @Synchronized
    override fun setThemeMode(mode: AppThemeMode) {
        prefs.edit().putString(KEY_THEME, mode.name).apply()
    }
}
