/*
 * Wraps the mobile authentication endpoints and turns every call into an ApiResult instead of
 * letting HTTP or I/O failures escape. Each public call builds a request, sends it through
 * MobileApiService, and maps a 2xx body to Success, or an error status plus the decoded
 * ApiErrorDto into an Error that carries the status and flags. Thrown exceptions become fixed
 * user-facing messages. Calls that return tokens (password login, OTP login, password change) save
 * the session to TokenStorage first and then notify the optional LockStateManager. Logout and
 * local clearing wipe TokenStorage and notify the same manager.
 */
package tech.dorbevex.retailer.data.repository

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLException
import kotlinx.serialization.json.Json
import tech.dorbevex.retailer.core.model.ApiErrorDto
import tech.dorbevex.retailer.core.model.AuthTokenResponseDto
import tech.dorbevex.retailer.core.model.ChangePasswordRequest
import tech.dorbevex.retailer.core.model.LoginStatusDto
import tech.dorbevex.retailer.core.model.LoginStatusRequest
import tech.dorbevex.retailer.core.model.LogoutRequest
import tech.dorbevex.retailer.core.model.MobileLoginRequest
import tech.dorbevex.retailer.core.model.OtpOptionsDto
import tech.dorbevex.retailer.core.model.OtpSendRequest
import tech.dorbevex.retailer.core.model.OtpSendResponseDto
import tech.dorbevex.retailer.core.model.OtpVerifyLoginRequest
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.network.MobileApiService
import tech.dorbevex.retailer.core.security.LockStateManager
import tech.dorbevex.retailer.core.security.TokenStorage

/**
 * Singleton repository whose only state lives in TokenStorage and the optional LockStateManager.
 * When that manager is null, lock-state callbacks are skipped and tokens are still saved.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val api: MobileApiService,
    private val tokenStorage: TokenStorage,
    private val json: Json,
    private val lockStateManager: LockStateManager?,
) {
    /** Builds a repository without lock-state tracking. */
    constructor(api: MobileApiService, tokenStorage: TokenStorage, json: Json) : this(api, tokenStorage, json, null)

    /** True when a stored refresh token is present. */
    fun hasActiveSession(): Boolean = !tokenStorage.getRefreshToken().isNullOrBlank()

    /** True when the stored session requires a password change. */
    fun mustChangePassword(): Boolean = tokenStorage.getMustChangePassword()

    /**
     * Fetches the OTP options and sends no request body. Unlike the login calls, it touches no
     * local state.
     */
    suspend fun getOtpOptions(): ApiResult<OtpOptionsDto> {
        return try {
            val resp = api.getOtpOptions()
            // A 2xx response with a null body still counts as a failure: the Error keeps the HTTP
            // status, so callers can tell it apart from a thrown exception.
            if (resp.isSuccessful) {
                resp.body()?.let { ApiResult.Success(it) }
                    ?: ApiResult.Error("Empty server response", resp.code())
            } else {
                // The error body is read at most once here. A missing body decodes as an empty
                // string, which fails inside runCatching and leaves parsed null, so the generic
                // message is used: a 503 with no body becomes "Request failed (503)".
                val err = resp.errorBody()?.string()
                val parsed = runCatching { json.decodeFromString<ApiErrorDto>(err ?: "") }.getOrNull()
                // The server's error text wins when present. For example, a 429 whose body is
                // {"error":"Too many attempts","retryAfterSeconds":60,"locked":true} yields that
                // text, httpCode 429, both auth flags false, a retry hint of 60 and isLocked true.
                // A body that omits locked gives false.
                ApiResult.Error(
                    message = parsed?.error ?: "Request failed (${resp.code()})",
                    httpCode = resp.code(),
                    isUnauthorized = resp.code() == 401,
                    isForbidden = resp.code() == 403,
                    retryAfterSeconds = parsed?.retryAfterSeconds,
                    isLocked = parsed?.locked == true,
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation keeps propagating; otherwise the
            // final Exception catch would turn it into an ordinary Error.
            throw e
        } catch (e: SSLException) {
            // SSLException, SocketTimeoutException, ConnectException and UnknownHostException are
            // all IOException subclasses, so they must stay above the IOException catch or their
            // specific messages would never be reached. TLS failures are not flagged as network
            // errors.
            ApiResult.Error(
                message = "Secure connection failed. Please contact support.",
            )
        } catch (e: SocketTimeoutException) {
            // Timeouts are reported without isNetworkError, so callers see them as server slowness
            // rather than lost connectivity.
            ApiResult.Error(
                message = "Server took too long to respond. Please try again.",
            )
        } catch (e: ConnectException) {
            // A refused connection is reported as a network error.
            ApiResult.Error(
                message = "Cannot reach the server. Please check your connection or contact support.",
                isNetworkError = true,
            )
        } catch (e: UnknownHostException) {
            // A failed DNS lookup is also reported as a network error.
            ApiResult.Error(
                message = "Cannot find the server. Please check your connection.",
                isNetworkError = true,
            )
        } catch (e: IOException) {
            // Any other I/O failure, such as a dropped stream, falls here.
            ApiResult.Error(
                message = "Connection interrupted. Please try again.",
                isNetworkError = true,
            )
        } catch (e: Exception) {
            // Everything else, for example a response that fails to deserialize, becomes a generic
            // error with no status code and no network flag.
            ApiResult.Error(
                message = "Unexpected server response. Please try again or contact support.",
            )
        }
    }

    /**
     * Asks the server about login state for an identifier and uses the same response and exception
     * mapping as the other calls. Surrounding whitespace is trimmed from the identifier before
     * sending.
     */
    suspend fun getLoginStatus(identifier: String): ApiResult<LoginStatusDto> {
        return try {
            // Only the identifier is sent; no device or install identifiers are attached to this
            // request.
            val resp = api.getLoginStatus(LoginStatusRequest(identifier = identifier.trim()))
            if (resp.isSuccessful) {
                resp.body()?.let { ApiResult.Success(it) }
                    ?: ApiResult.Error("Empty server response", resp.code())
            } else {
                val err = resp.errorBody()?.string()
                val parsed = runCatching { json.decodeFromString<ApiErrorDto>(err ?: "") }.getOrNull()
                ApiResult.Error(
                    message = parsed?.error ?: "Request failed (${resp.code()})",
                    httpCode = resp.code(),
                    isUnauthorized = resp.code() == 401,
                    isForbidden = resp.code() == 403,
                    retryAfterSeconds = parsed?.retryAfterSeconds,
                    isLocked = parsed?.locked == true,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: SSLException) {
            ApiResult.Error(message = "Secure connection failed. Please contact support.")
        } catch (e: SocketTimeoutException) {
            ApiResult.Error(message = "Server took too long to respond. Please try again.")
        } catch (e: ConnectException) {
            ApiResult.Error(
                message = "Cannot reach the server. Please check your connection or contact support.",
                isNetworkError = true,
            )
        } catch (e: UnknownHostException) {
            ApiResult.Error(
                message = "Cannot find the server. Please check your connection.",
                isNetworkError = true,
            )
        } catch (e: IOException) {
            ApiResult.Error(
                message = "Connection interrupted. Please try again.",
                isNetworkError = true,
            )
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Unexpected server response. Please try again or contact support.",
            )
        }
    }

    /**
     * Performs a password login. The identifier is trimmed, the password is sent unchanged, and
     * the stored device id is attached.
     */
    suspend fun login(identifier: String, password: String): ApiResult<AuthTokenResponseDto> {
        // The whole try expression is assigned to out so that the side effects below run only
        // after an outcome is known, and only for Success.
        val out = try {
            val resp = api.login(
                MobileLoginRequest(
                    identifier = identifier.trim(),
                    password = password,
                    deviceId = tokenStorage.getDeviceId(),
                ),
            )
            if (resp.isSuccessful) {
                resp.body()?.let { ApiResult.Success(it) }
                    ?: ApiResult.Error("Empty server response", resp.code())
            } else {
                val err = resp.errorBody()?.string()
                val parsed = runCatching { json.decodeFromString<ApiErrorDto>(err ?: "") }.getOrNull()
                ApiResult.Error(
                    message = parsed?.error ?: "Request failed (${resp.code()})",
                    httpCode = resp.code(),
                    isUnauthorized = resp.code() == 401,
                    isForbidden = resp.code() == 403,
                    retryAfterSeconds = parsed?.retryAfterSeconds,
                    isLocked = parsed?.locked == true,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: SSLException) {
            ApiResult.Error(message = "Secure connection failed. Please contact support.")
        } catch (e: SocketTimeoutException) {
            ApiResult.Error(message = "Server took too long to respond. Please try again.")
        } catch (e: ConnectException) {
            ApiResult.Error(
                message = "Cannot reach the server. Please check your connection or contact support.",
                isNetworkError = true,
            )
        } catch (e: UnknownHostException) {
            ApiResult.Error(
                message = "Cannot find the server. Please check your connection.",
                isNetworkError = true,
            )
        } catch (e: IOException) {
            ApiResult.Error(
                message = "Connection interrupted. Please try again.",
                isNetworkError = true,
            )
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Unexpected server response. Please try again or contact support.",
            )
        }
        // The session is saved before the lock manager is told about the login, so any state the
        // manager reads from storage already reflects the new tokens. On any Error, storage and
        // lock state are left untouched.
        if (out is ApiResult.Success) {
            persistAuth(out.data)
            lockStateManager?.let { mgr ->
                val mobileOrEmail = out.data.user.mobile?.takeIf { it.isNotBlank() } ?: out.data.user.email
                mgr.onFullLoginSuccess(
                    userId = out.data.user.id,
                    accountDisplay = mobileOrEmail,
                    mustChangePassword = out.data.user.mustChangePassword,
                )
            }
        }
        // The result is returned unchanged whether or not the side effects ran.
        return out
    }

    /**
     * Requests an OTP for the LOGIN purpose. By default it uses the WHATSAPP delivery channel with
     * consent true, and callers may override both. The mobile number is trimmed and the stored
     * install-context UUID is attached.
     */
    suspend fun sendOtp(
        mobile: String,
        channel: String = "WHATSAPP",
        consent: Boolean = true,
    ): ApiResult<OtpSendResponseDto> {
        // This call saves nothing: the returned response must be kept by the caller for the
        // follow-up verifyOtpLogin call.
        return try {
            val resp = api.sendOtp(
                OtpSendRequest(
                    purpose = "LOGIN",
                    mobile = mobile.trim(),
                    context = tokenStorage.getInstallContextUuid(),
                    consent = consent,
                    channel = channel,
                ),
            )
            if (resp.isSuccessful) {
                resp.body()?.let { ApiResult.Success(it) }
                    ?: ApiResult.Error("Empty server response", resp.code())
            } else {
                val err = resp.errorBody()?.string()
                val parsed = runCatching { json.decodeFromString<ApiErrorDto>(err ?: "") }.getOrNull()
                ApiResult.Error(
                    message = parsed?.error ?: "Request failed (${resp.code()})",
                    httpCode = resp.code(),
                    isUnauthorized = resp.code() == 401,
                    isForbidden = resp.code() == 403,
                    retryAfterSeconds = parsed?.retryAfterSeconds,
                    isLocked = parsed?.locked == true,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: SSLException) {
            ApiResult.Error(message = "Secure connection failed. Please contact support.")
        } catch (e: SocketTimeoutException) {
            ApiResult.Error(message = "Server took too long to respond. Please try again.")
        } catch (e: ConnectException) {
            ApiResult.Error(
                message = "Cannot reach the server. Please check your connection or contact support.",
                isNetworkError = true,
            )
        } catch (e: UnknownHostException) {
            ApiResult.Error(
                message = "Cannot find the server. Please check your connection.",
                isNetworkError = true,
            )
        } catch (e: IOException) {
            ApiResult.Error(
                message = "Connection interrupted. Please try again.",
                isNetworkError = true,
            )
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Unexpected server response. Please try again or contact support.",
            )
        }
    }

    /**
     * Completes an OTP login by sending the challenge from sendOtp with the entered code. It
     * attaches the same install-context UUID that sendOtp used plus the device id.
     */
    suspend fun verifyOtpLogin(
        mobile: String,
        challengeId: String,
        code: String,
    ): ApiResult<AuthTokenResponseDto> {
        val out = try {
            // The mobile number and the code are trimmed, so a pasted " 123456 " is sent as
            // "123456". The challengeId is sent exactly as given.
            val resp = api.verifyOtpLogin(
                OtpVerifyLoginRequest(
                    purpose = "LOGIN",
                    mobile = mobile.trim(),
                    context = tokenStorage.getInstallContextUuid(),
                    challengeId = challengeId,
                    code = code.trim(),
                    deviceId = tokenStorage.getDeviceId(),
                ),
            )
            if (resp.isSuccessful) {
                resp.body()?.let { ApiResult.Success(it) }
                    ?: ApiResult.Error("Empty server response", resp.code())
            } else {
                val err = resp.errorBody()?.string()
                val parsed = runCatching { json.decodeFromString<ApiErrorDto>(err ?: "") }.getOrNull()
                ApiResult.Error(
                    message = parsed?.error ?: "Request failed (${resp.code()})",
                    httpCode = resp.code(),
                    isUnauthorized = resp.code() == 401,
                    isForbidden = resp.code() == 403,
                    retryAfterSeconds = parsed?.retryAfterSeconds,
                    isLocked = parsed?.locked == true,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: SSLException) {
            ApiResult.Error(message = "Secure connection failed. Please contact support.")
        } catch (e: SocketTimeoutException) {
            ApiResult.Error(message = "Server took too long to respond. Please try again.")
        } catch (e: ConnectException) {
            ApiResult.Error(
                message = "Cannot reach the server. Please check your connection or contact support.",
                isNetworkError = true,
            )
        } catch (e: UnknownHostException) {
            ApiResult.Error(
                message = "Cannot find the server. Please check your connection.",
                isNetworkError = true,
            )
        } catch (e: IOException) {
            ApiResult.Error(
                message = "Connection interrupted. Please try again.",
                isNetworkError = true,
            )
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Unexpected server response. Please try again or contact support.",
            )
        }
        // On success this follows the same save-then-notify path as password login, including the
        // fallback from mobile to email.
        if (out is ApiResult.Success) {
            persistAuth(out.data)
            lockStateManager?.let { mgr ->
                val mobileOrEmail = out.data.user.mobile?.takeIf { it.isNotBlank() } ?: out.data.user.email
                mgr.onFullLoginSuccess(
                    userId = out.data.user.id,
                    accountDisplay = mobileOrEmail,
                    mustChangePassword = out.data.user.mustChangePassword,
                )
            }
        }
        return out
    }

    /**
     * Changes the password. All three password fields are sent untrimmed with the device id, and a
     * successful response returns a fresh token set.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String): ApiResult<AuthTokenResponseDto> {
        val out = try {
            val resp = api.changePassword(
                ChangePasswordRequest(
                    currentPassword = currentPassword,
                    newPassword = newPassword,
                    confirmPassword = confirmPassword,
                    deviceId = tokenStorage.getDeviceId(),
                ),
            )
            // Error mapping here also exposes isUnauthorized and isForbidden, so callers can react
            // to a 401 or 403 with the current password or session.
            if (resp.isSuccessful) {
                resp.body()?.let { ApiResult.Success(it) }
                    ?: ApiResult.Error("Empty server response", resp.code())
            } else {
                val err = resp.errorBody()?.string()
                val parsed = runCatching { json.decodeFromString<ApiErrorDto>(err ?: "") }.getOrNull()
                ApiResult.Error(
                    message = parsed?.error ?: "Request failed (${resp.code()})",
                    httpCode = resp.code(),
                    isUnauthorized = resp.code() == 401,
                    isForbidden = resp.code() == 403,
                    retryAfterSeconds = parsed?.retryAfterSeconds,
                    isLocked = parsed?.locked == true,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: SSLException) {
            ApiResult.Error(message = "Secure connection failed. Please contact support.")
        } catch (e: SocketTimeoutException) {
            ApiResult.Error(message = "Server took too long to respond. Please try again.")
        } catch (e: ConnectException) {
            ApiResult.Error(
                message = "Cannot reach the server. Please check your connection or contact support.",
                isNetworkError = true,
            )
        } catch (e: UnknownHostException) {
            ApiResult.Error(
                message = "Cannot find the server. Please check your connection.",
                isNetworkError = true,
            )
        } catch (e: IOException) {
            ApiResult.Error(
                message = "Connection interrupted. Please try again.",
                isNetworkError = true,
            )
        } catch (e: Exception) {
            ApiResult.Error(
                message = "Unexpected server response. Please try again or contact support.",
            )
        }
        // The new tokens replace the stored session first, and then the lock manager gets its
        // password-change reset instead of the login callback.
        if (out is ApiResult.Success) {
            persistAuth(out.data)
            lockStateManager?.onPasswordChangedSecurityReset()
        }
        return out
    }

    /**
     * The refresh token is read before anything is cleared, because clearSession would otherwise
     * remove it before the server could be told to revoke it. A null token is still sent as-is.
     */
    suspend fun logout() {
        val refreshToken = tokenStorage.getRefreshToken()
        // Any failure of the server call is swallowed, and its response is ignored, so logout
        // never fails from the caller's view.
        runCatching {
            api.logout(LogoutRequest(refreshToken = refreshToken))
        }
        // Local session data is always cleared and the lock manager always notified, whatever the
        // server did.
        tokenStorage.clearSession()
        lockStateManager?.onSessionRevokedOrLoggedOut()
    }

    /**
     * Drops the local session without contacting the server. The refresh token is not revoked
     * server-side, but afterwards hasActiveSession reports false.
     */
    fun clearLocalSession() {
        tokenStorage.clearSession()
        lockStateManager?.onSessionRevokedOrLoggedOut()
    }

    /**
     * Copies the tokens, expiry, user id and must-change-password flag from a token response into
     * storage. mustChangePassword later reads this stored flag, not the server response.
     */
    private fun persistAuth(res: AuthTokenResponseDto) {
        tokenStorage.saveSession(
            accessToken = res.accessToken,
            refreshToken = res.refreshToken,
            expiresInSeconds = res.expiresInSeconds,
            userId = res.user.id,
            mustChangePassword = res.user.mustChangePassword,
        )
    }
}
