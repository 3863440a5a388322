/*
 * Derives a storage key from the order fingerprint, reuses or creates an idempotency key under it,
 * runs the request and maps the response or thrown exception to ApiResult. The pending key lives
 * in TokenStorage between calls, so it must be saved before the network call and cleared only once
 * a result is known.
 */
package tech.dorbevex.retailer.core.network

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlinx.serialization.json.Json
import retrofit2.Response
import tech.dorbevex.retailer.core.model.ApiErrorDto
import tech.dorbevex.retailer.core.security.TokenStorage

/**
 * Submits an idempotency-protected order.
 *
 * The derived key is stored *before* calling [block], so a retry with the same fingerprint and total
 * reuses the same idempotency key. Success or an HTTP 400-404 error clears it; other failures keep it for retry.
 */
suspend fun <T> executeIdempotentOrder(
    prefix: String,
    fingerprintRaw: String,
    expectedTotalPaise: Long,
    tokenStorage: TokenStorage,
    json: Json,
    block: suspend (String) -> Response<T>,
): ApiResult<T> {
    // Hashing keeps the raw fingerprint out of the storage key name; only the first 24 hex
    // characters (96 bits) follow the prefix, e.g. prefix "recharge" gives "recharge_" plus 24 hex
    // digits.
    val bytes = MessageDigest.getInstance("SHA-256").digest(fingerprintRaw.toByteArray())
    val storageKey = "${prefix}_${bytes.joinToString("") { "%02x".format(it) }.take(24)}"
    // A stored key is reused only when its saved total matches; if 10000 was stored but 12000 is
    // now expected, a fresh UUID is generated and saved under the same storage key.
    val idempotencyKey = tokenStorage.getPendingIdempotencyKey(storageKey)
        ?.takeIf { (_, total) -> total == expectedTotalPaise }
        ?.first
        ?: UUID.randomUUID().toString().also {
            tokenStorage.savePendingIdempotencyKey(storageKey, it, expectedTotalPaise)
        }

    val result = try {
        handleResponse(block(idempotencyKey), json)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops; the clearing step below is then skipped
        // and the key stays stored.
        throw e
    } catch (e: SSLException) {
        // SSLException and SocketTimeoutException are IOException subclasses, so they must be
        // caught before the IOException branch or its generic message would be used instead.
        ApiResult.Error("Secure connection failed. Please contact support.", isNetworkError = false)
    } catch (e: SocketTimeoutException) {
        ApiResult.Error("Server took too long to respond. Please try again.", isNetworkError = false)
    } catch (e: ConnectException) {
        ApiResult.Error(
            "Cannot reach the server. Please check your connection or contact support.",
            isNetworkError = true,
        )
    } catch (e: UnknownHostException) {
        ApiResult.Error(
            "Cannot find the server. Please check your connection.",
            isNetworkError = true,
        )
    } catch (e: IOException) {
        ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true)
    } catch (e: Exception) {
        ApiResult.Error(
            "Unexpected server response. Please try again or contact support.",
            isNetworkError = false,
        )
    }

    when (result) {
        is ApiResult.Success -> tokenStorage.clearPendingIdempotencyKey(storageKey)
        is ApiResult.Error -> if (result.httpCode in 400..404) {
            tokenStorage.clearPendingIdempotencyKey(storageKey)
        }
    }
    return result
}

private fun <T> handleResponse(response: Response<T>, json: Json): ApiResult<T> {
    if (response.isSuccessful) {
        val body = response.body()
        return if (body != null) ApiResult.Success(body)
        else ApiResult.Error("Empty server response", response.code())
    }
    // The error body is read once; an empty or unparseable body leaves dto null, so the message
    // falls back to the status code, e.g. "Request failed (500)".
    val errorBody = response.errorBody()?.string().orEmpty()
    val dto = runCatching {
        json.decodeFromString(ApiErrorDto.serializer(), errorBody)
    }.getOrNull()
    return ApiResult.Error(
        message = dto?.error ?: "Request failed (${response.code()})",
        httpCode = response.code(),
        isUnauthorized = response.code() == 401,
        isForbidden = response.code() == 403,
        retryAfterSeconds = dto?.retryAfterSeconds,
        isLocked = dto?.locked == true,
    )
}
