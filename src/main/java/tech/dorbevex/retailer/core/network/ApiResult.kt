/*
 * The outcome of every repository call: the decoded body, or an error message with the HTTP status,
 * the auth, lock and retry hints the server sent, and whether the failure was a lost connection.
 */
package tech.dorbevex.retailer.core.network

sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()

    data class Error(
        val message: String,
        val httpCode: Int? = null,
        val isUnauthorized: Boolean = false,
        val isForbidden: Boolean = false,
        val retryAfterSeconds: Int? = null,
        val isLocked: Boolean = false,
        val isNetworkError: Boolean = false,
    ) : ApiResult<Nothing>() {
        /** The screens show their offline state for a lost connection. */
        val isOffline: Boolean get() = isNetworkError

        /** A 401 means the session is gone. */
        val isSessionExpired: Boolean get() = isUnauthorized
    }
}
