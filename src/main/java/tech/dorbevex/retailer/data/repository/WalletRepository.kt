/*
 * Wraps the wallet endpoints of MobileApiService (ledger paging and Cashfree top-up create, verify
 * and cancel) so that each call returns an ApiResult instead of throwing. Every method takes the
 * same path: a 2xx response with a body becomes Success, a non-2xx response is turned into an
 * Error from the parsed ApiErrorDto, and thrown exceptions are mapped by type to user-facing
 * messages. The three top-up methods share one idempotency-key slot in TokenStorage. Create stores
 * or reuses a key, and any of the three clears it once the server reports a final state.
 */
package tech.dorbevex.retailer.data.repository

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLException

import kotlinx.serialization.json.Json

import tech.dorbevex.retailer.core.model.ApiErrorDto
import tech.dorbevex.retailer.core.model.CashfreeCreateRequest
import tech.dorbevex.retailer.core.model.CashfreeIdRequest
import tech.dorbevex.retailer.core.model.CashfreeTopupDto
import tech.dorbevex.retailer.core.model.LedgerPageDto
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.network.MobileApiService
import tech.dorbevex.retailer.core.security.TokenStorage

/**
 * The class keeps no mutable state of its own; the pending top-up key lives only in TokenStorage.
 */
@Singleton
class WalletRepository @Inject constructor(
    private val api: MobileApiService,
    private val tokenStorage: TokenStorage,
    private val json: Json
) {
    companion object {
        /**
         * This is the one storage slot for the pending top-up key and its amount. All three top-up
         * methods read or clear this same scope, so only one pending top-up is tracked at a time.
         */
        private const val SCOPE_CASHFREE = "cashfree_topup"
    }

    /**
     * Passes limit and cursor straight to the API and never touches the idempotency key.
     */
    suspend fun getLedger(limit: Int = 20, cursor: String? = null): ApiResult<LedgerPageDto> {
        // Catch order matters: CancellationException, which coroutine cancellation uses, is
        // rethrown first so cancellation propagates. The SSL, timeout, connect and unknown-host
        // handlers all catch IOException subclasses, so they must come before the general
        // IOException handler to get their own messages. SSL and timeout errors do not set
        // isNetworkError.
        return try {
            val resp = api.getLedger(limit, cursor)
            if (resp.isSuccessful) {
                val body = resp.body()
                // A 2xx with no body becomes an Error carrying the status code, so a Success never
                // holds a null payload.
                if (body != null) { ApiResult.Success(body) }
                else { ApiResult.Error("Empty server response", resp.code()) }
            } else {
                val raw = resp.errorBody()?.string()
                // A missing error body is decoded as an empty string, which fails to parse. Any
                // parse failure yields null, so the fallback message is used instead of an
                // exception escaping.
                val err = try { json.decodeFromString(ApiErrorDto.serializer(), raw ?: "") } catch (_: Throwable) { null }
                // For example, a 429 whose body has no error text but gives retryAfterSeconds 30
                // yields "Request failed (429)", code 429, retryAfterSeconds 30, and both flags
                // false. isLocked is true only when the body explicitly says locked is true.
                ApiResult.Error(err?.error ?: "Request failed (${resp.code()})", resp.code(), isUnauthorized = resp.code() == 401, isForbidden = resp.code() == 403, retryAfterSeconds = err?.retryAfterSeconds, isLocked = err?.locked == true)
            }
        } catch (e: CancellationException) { throw e }
        catch (_: SSLException) { ApiResult.Error("Secure connection failed. Please contact support.") }
        catch (_: SocketTimeoutException) { ApiResult.Error("Server took too long to respond. Please try again.") }
        catch (_: ConnectException) { ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true) }
        catch (_: UnknownHostException) { ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true) }
        catch (_: IOException) { ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true) }
        catch (_: Exception) { ApiResult.Error("Unexpected server response. Please try again or contact support.") }
    }

    /**
     * The amount is in paise, and it is both sent to the server and stored with the key to decide
     * whether a later call counts as a retry.
     */
    suspend fun createOrReuseCashfreeTopup(amountPaise: Long): ApiResult<CashfreeTopupDto> {
        // Reuse the stored idempotency key when retrying a top-up of the same amount
        val pending = tokenStorage.getPendingIdempotencyKey(SCOPE_CASHFREE)
        // For example, with (k1, 50000) stored, a call for 50000 sends k1 again. A call for 60000
        // generates a new UUID and saves it with 60000.
        val key = if (pending != null && pending.second == amountPaise) {
            pending.first
        } else {
            // The key is saved before the request is sent, so if the request fails or the process
            // dies mid-call, the next attempt for the same amount sends the same key.
            UUID.randomUUID().toString().also { tokenStorage.savePendingIdempotencyKey(SCOPE_CASHFREE, it, amountPaise) }
        }
        // An Error result of any kind leaves the stored key in place, so retrying after a timeout
        // or network failure reuses it.
        val result: ApiResult<CashfreeTopupDto> = try {
            val resp = api.createCashfreeTopup(CashfreeCreateRequest(amountPaise, key))
            if (resp.isSuccessful) {
                val body = resp.body()
                if (body != null) { ApiResult.Success(body) }
                else { ApiResult.Error("Empty server response", resp.code()) }
            } else {
                val raw = resp.errorBody()?.string()
                val err = try { json.decodeFromString(ApiErrorDto.serializer(), raw ?: "") } catch (_: Throwable) { null }
                ApiResult.Error(err?.error ?: "Request failed (${resp.code()})", resp.code(), isUnauthorized = resp.code() == 401, isForbidden = resp.code() == 403, retryAfterSeconds = err?.retryAfterSeconds, isLocked = err?.locked == true)
            }
        } catch (e: CancellationException) { throw e }
        catch (_: SSLException) { ApiResult.Error("Secure connection failed. Please contact support.") }
        catch (_: SocketTimeoutException) { ApiResult.Error("Server took too long to respond. Please try again.") }
        catch (_: ConnectException) { ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true) }
        catch (_: UnknownHostException) { ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true) }
        catch (_: IOException) { ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true) }
        catch (_: Exception) { ApiResult.Error("Unexpected server response. Please try again or contact support.") }

        // A top-up in a final state no longer needs its idempotency key
        if (result is ApiResult.Success) {
            val state = result.data.state
            // This is an exact, case-sensitive string match against five states. Any other state
            // keeps the key, so the next create for the same amount reuses it.
            if (state in setOf("CREDITED", "FAILED", "CANCELLED", "REJECTED", "ADMIN_RELEASED")) {
                tokenStorage.clearPendingIdempotencyKey(SCOPE_CASHFREE)
            }
        }
        return result
    }

    /**
     * This call never reads the stored key, but it still clears it on a final state. A top-up that
     * finishes through verify therefore frees the slot for a fresh key.
     */
    suspend fun verifyCashfreeTopup(topupId: String): ApiResult<CashfreeTopupDto> {
        val result: ApiResult<CashfreeTopupDto> = try {
            val resp = api.verifyCashfreeTopup(CashfreeIdRequest(topupId))
            if (resp.isSuccessful) {
                val body = resp.body()
                if (body != null) { ApiResult.Success(body) }
                else { ApiResult.Error("Empty server response", resp.code()) }
            } else {
                val raw = resp.errorBody()?.string()
                val err = try { json.decodeFromString(ApiErrorDto.serializer(), raw ?: "") } catch (_: Throwable) { null }
                ApiResult.Error(err?.error ?: "Request failed (${resp.code()})", resp.code(), isUnauthorized = resp.code() == 401, isForbidden = resp.code() == 403, retryAfterSeconds = err?.retryAfterSeconds, isLocked = err?.locked == true)
            }
        } catch (e: CancellationException) { throw e }
        catch (_: SSLException) { ApiResult.Error("Secure connection failed. Please contact support.") }
        catch (_: SocketTimeoutException) { ApiResult.Error("Server took too long to respond. Please try again.") }
        catch (_: ConnectException) { ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true) }
        catch (_: UnknownHostException) { ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true) }
        catch (_: IOException) { ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true) }
        catch (_: Exception) { ApiResult.Error("Unexpected server response. Please try again or contact support.") }
        // The clear is not tied to topupId: it removes whatever key is pending in the scope, using
        // the same final-state set as create.
        if (result is ApiResult.Success && result.data.state in setOf("CREDITED", "FAILED", "CANCELLED", "REJECTED", "ADMIN_RELEASED")) {
            tokenStorage.clearPendingIdempotencyKey(SCOPE_CASHFREE)
        }
        return result
    }

    /**
     * Like verify, this does not send the idempotency key, but it clears it when the returned
     * state is final.
     */
    suspend fun cancelCashfreeTopup(topupId: String): ApiResult<CashfreeTopupDto> {
        val result: ApiResult<CashfreeTopupDto> = try {
            val resp = api.cancelCashfreeTopup(CashfreeIdRequest(topupId))
            if (resp.isSuccessful) {
                val body = resp.body()
                if (body != null) { ApiResult.Success(body) }
                else { ApiResult.Error("Empty server response", resp.code()) }
            } else {
                val raw = resp.errorBody()?.string()
                val err = try { json.decodeFromString(ApiErrorDto.serializer(), raw ?: "") } catch (_: Throwable) { null }
                ApiResult.Error(err?.error ?: "Request failed (${resp.code()})", resp.code(), isUnauthorized = resp.code() == 401, isForbidden = resp.code() == 403, retryAfterSeconds = err?.retryAfterSeconds, isLocked = err?.locked == true)
            }
        } catch (e: CancellationException) { throw e }
        catch (_: SSLException) { ApiResult.Error("Secure connection failed. Please contact support.") }
        catch (_: SocketTimeoutException) { ApiResult.Error("Server took too long to respond. Please try again.") }
        catch (_: ConnectException) { ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true) }
        catch (_: UnknownHostException) { ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true) }
        catch (_: IOException) { ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true) }
        catch (_: Exception) { ApiResult.Error("Unexpected server response. Please try again or contact support.") }
        // For example, a cancel that returns CANCELLED clears the slot, so the next create for the
        // same amount generates a new UUID instead of reusing the old one. An Error leaves the key
        // stored.
        if (result is ApiResult.Success && result.data.state in setOf("CREDITED", "FAILED", "CANCELLED", "REJECTED", "ADMIN_RELEASED")) {
            tokenStorage.clearPendingIdempotencyKey(SCOPE_CASHFREE)
        }
        return result
    }
}
