/*
 * Keeps session tokens, their expiry, the user ID, the password-change flag and per-scope pending
 * idempotency keys in an encrypted preferences file that is opened on first use. Every accessor is
 * synchronized on this singleton, so reads and read-then-write steps such as creating an ID do not
 * interleave across threads. The device ID and the install context UUID are created when first
 * needed and survive clearSession, while everything else is wiped. Writes use apply, so a change
 * shows in memory at once and reaches disk later.
 */
package tech.dorbevex.retailer.core.security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SecureSessionStore @Inject constructor(
    @ApplicationContext context: Context
) : TokenStorage {

    /**
     * Built lazily, so the master key and the encrypted file are only created on first access. Key
     * names use deterministic AES256_SIV, so the same name always finds the same stored entry, and
     * values use AES256_GCM.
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
    override fun getAccessToken(): String? = prefs.getString(KEY_ACCESS, null)

    @Synchronized
    override fun getRefreshToken(): String? = prefs.getString(KEY_REFRESH, null)

    @Synchronized
    override fun getExpiresAtEpochMs(): Long = prefs.getLong(KEY_EXPIRES_AT, 0L)

    @Synchronized
    override fun getDeviceId(): String {
        val existing = prefs.getString(KEY_DEVICE_ID, null)
        if (!existing.isNullOrBlank()) {
            return existing
        }
        // Once stored, the ID is reused, so it stays stable; a blank stored value counts as
        // missing and is replaced with "android-" followed by a lowercase random UUID.
        val generated = "android-${UUID.randomUUID().toString().lowercase(Locale.ROOT)}"
        prefs.edit().putString(KEY_DEVICE_ID, generated).apply()
        return generated
    }

    /** Install-scoped UUID, created on first use and kept when the session is cleared. */
    @Synchronized
    override fun getInstallContextUuid(): String {
        val existing = prefs.getString(KEY_OTP_CONTEXT, null)
        if (!existing.isNullOrBlank()) {
            return existing
        }
        // Uses the same create-once pattern as the device ID, but without the android- prefix.
        val generated = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        prefs.edit().putString(KEY_OTP_CONTEXT, generated).apply()
        return generated
    }

    @Synchronized
    override fun saveSession(
        accessToken: String,
        refreshToken: String,
        expiresInSeconds: Long,
        userId: String,
        mustChangePassword: Boolean
    ) {
        // Turns the relative lifetime into an absolute epoch time: 3600 s at a current time of
        // 1,000,000 ms gives 4,600,000 ms. After a clear, getExpiresAtEpochMs falls back to 0.
        val expiresAt = System.currentTimeMillis() + (expiresInSeconds * 1000L)
        prefs.edit()
            .putString(KEY_ACCESS, accessToken)
            .putString(KEY_REFRESH, refreshToken)
            .putLong(KEY_EXPIRES_AT, expiresAt)
            .putString(KEY_USER_ID, userId)
            .putBoolean(KEY_MUST_CHANGE_PWD, mustChangePassword)
            .apply()
    }

    @Synchronized
    override fun getUserId(): String? = prefs.getString(KEY_USER_ID, null)

    @Synchronized
    override fun getMustChangePassword(): Boolean = prefs.getBoolean(KEY_MUST_CHANGE_PWD, false)

    @Synchronized
    override fun setMustChangePassword(required: Boolean) {
        prefs.edit().putBoolean(KEY_MUST_CHANGE_PWD, required).apply()
    }

    @Synchronized
    override fun clearSession() {
        // Both IDs are read first, and generated if absent, because clear() below would drop them;
        // the nested calls work because the monitor lock is reentrant.
        val deviceId = getDeviceId()
        val installUuid = getInstallContextUuid()
        prefs.edit().clear()
            .putString(KEY_DEVICE_ID, deviceId)
            .putString(KEY_OTP_CONTEXT, installUuid)
            .apply()
    }

    /** Persists the pending idempotency key for a scope, with its amount when one is given. */
    @Synchronized
    override fun savePendingIdempotencyKey(scope: String, key: String, amountPaise: Long?) {
        // A null amount removes any earlier amount for this scope, so an old value is never paired
        // with the new key.
        prefs.edit()
            .putString(KEY_IDEM_PREFIX + scope, key)
            .also { e -> if (amountPaise != null) e.putLong(KEY_IDEM_AMT_PREFIX + scope, amountPaise) else e.remove(KEY_IDEM_AMT_PREFIX + scope) }
            .apply()
    }

    @Synchronized
    override fun getPendingIdempotencyKey(scope: String): Pair<String, Long?>? {
        val k = prefs.getString(KEY_IDEM_PREFIX + scope, null) ?: return null
        // contains separates an absent amount from a stored zero: saving ("k", null) reads back as
        // ("k", null), and saving ("k", 0) reads back as ("k", 0).
        val amt = if (prefs.contains(KEY_IDEM_AMT_PREFIX + scope)) prefs.getLong(KEY_IDEM_AMT_PREFIX + scope, 0L) else null
        return k to amt
    }

    @Synchronized
    override fun clearPendingIdempotencyKey(scope: String) {
        prefs.edit()
            .remove(KEY_IDEM_PREFIX + scope)
            .remove(KEY_IDEM_AMT_PREFIX + scope)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "dorbevex_secure_prefs"
        private const val KEY_ACCESS = "access_token"
        private const val KEY_REFRESH = "refresh_token"
        private const val KEY_EXPIRES_AT = "access_expires_at"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_OTP_CONTEXT = "otp_context_uuid"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_MUST_CHANGE_PWD = "must_change_password"
        /**
         * The scope is appended to these prefixes, so each scope owns one key entry and one amount
         * entry.
         */
        private const val KEY_IDEM_PREFIX = "idem_key_"
        private const val KEY_IDEM_AMT_PREFIX = "idem_amt_"
    }
}
