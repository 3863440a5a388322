/*
 * Defines how session credentials, install-wide identifiers and per-scope pending idempotency keys
 * with optional amounts are stored and read.
 */
package tech.dorbevex.retailer.core.security

interface TokenStorage {
    fun getAccessToken(): String?
    fun getRefreshToken(): String?
    fun getExpiresAtEpochMs(): Long
    fun getDeviceId(): String
    fun getInstallContextUuid(): String
    fun saveSession(
        accessToken: String,
        refreshToken: String,
        expiresInSeconds: Long,
        userId: String,
        mustChangePassword: Boolean
    )
    fun clearSession()
    /**
     * The default body returns null, so an implementation that does not override it reports no
     * user.
     */
    fun getUserId(): String? = null
    fun getMustChangePassword(): Boolean
    fun setMustChangePassword(required: Boolean)

    fun savePendingIdempotencyKey(scope: String, key: String, amountPaise: Long?)
    fun getPendingIdempotencyKey(scope: String): Pair<String, Long?>?
    fun clearPendingIdempotencyKey(scope: String)
}
