/*
 * Turns the three mobile API calls (dashboard, paged orders, single order detail) into ApiResult
 * values that callers can branch on without handling exceptions. Each public method runs its call
 * inside runRequest and reads the Retrofit response in the same way. A success with a body becomes
 * Success. Any other response becomes Error, with the server's JSON error fields decoded when
 * possible. runRequest turns thrown network failures into user-facing Error messages, and only
 * coroutine cancellation is rethrown.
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
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.core.model.OrderEnvelopeDto
import tech.dorbevex.retailer.core.model.OrdersPageDto
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.network.MobileApiService

/**
 * Maps Retrofit responses/errors into [ApiResult].
 */
@Singleton
class RetailerRepository @Inject constructor(
    private val api: MobileApiService,
    private val json: Json,
) {
    suspend fun getDashboard(): ApiResult<MobileDashboardDto> = runRequest { json ->
        val response = api.getDashboard()
        if (response.isSuccessful) {
            // A successful status with no body is still reported as an Error, and it keeps the
            // success code. For example, a 204 gives Error("Empty server response", 204).
            val body = response.body() ?: return@runRequest ApiResult.Error("Empty server response", response.code())
            return@runRequest ApiResult.Success(body)
        }
        // The error body can only be read once. If reading it throws an IOException, runRequest
        // reports "Connection interrupted" instead of the HTTP error.
        val bodyStr = response.errorBody()?.string().orEmpty()
        // An empty or non-matching error body makes decoding fail, so parsed is null. The message
        // then falls back to the generic text, for example "Request failed (500)".
        val parsed = runCatching { json.decodeFromString(ApiErrorDto.serializer(), bodyStr) }.getOrNull()
        ApiResult.Error(
            message = parsed?.error ?: "Request failed (${response.code()})",
            httpCode = response.code(),
            isUnauthorized = response.code() == 401,
            isForbidden = response.code() == 403,
            retryAfterSeconds = parsed?.retryAfterSeconds,
            isLocked = parsed?.locked == true,
        )
    }

    /**
     * The null filters and cursor are passed to the API as they are, so the first page is
     * requested with cursor = null and limit 20.
     */
    suspend fun getOrders(
        limit: Int = 20,
        cursor: String? = null,
        kind: String? = null,
        status: String? = null,
    ): ApiResult<OrdersPageDto> = runRequest { json ->
        val response = api.getOrders(limit, cursor, kind, status)
        if (response.isSuccessful) {
            val body = response.body() ?: return@runRequest ApiResult.Error("Empty server response", response.code())
            return@runRequest ApiResult.Success(body)
        }
        // The error handling is the same as in getDashboard: 401 sets isUnauthorized, 403 sets
        // isForbidden, and isLocked is true only when the server sends true.
        val bodyStr = response.errorBody()?.string().orEmpty()
        val parsed = runCatching { json.decodeFromString(ApiErrorDto.serializer(), bodyStr) }.getOrNull()
        ApiResult.Error(
            message = parsed?.error ?: "Request failed (${response.code()})",
            httpCode = response.code(),
            isUnauthorized = response.code() == 401,
            isForbidden = response.code() == 403,
            retryAfterSeconds = parsed?.retryAfterSeconds,
            isLocked = parsed?.locked == true,
        )
    }

    /**
     * The error mapping below matches getDashboard and getOrders.
     */
    suspend fun getOrderDetail(orderId: String): ApiResult<OrderEnvelopeDto> = runRequest { json ->
        val response = api.getOrderDetail(orderId)
        if (response.isSuccessful) {
            val body = response.body() ?: return@runRequest ApiResult.Error("Empty server response", response.code())
            return@runRequest ApiResult.Success(body)
        }
        val bodyStr = response.errorBody()?.string().orEmpty()
        val parsed = runCatching { json.decodeFromString(ApiErrorDto.serializer(), bodyStr) }.getOrNull()
        ApiResult.Error(
            message = parsed?.error ?: "Request failed (${response.code()})",
            httpCode = response.code(),
            isUnauthorized = response.code() == 401,
            isForbidden = response.code() == 403,
            retryAfterSeconds = parsed?.retryAfterSeconds,
            isLocked = parsed?.locked == true,
        )
    }

    /**
     * Because the function is inline, block can call the suspending API methods and use
     * return@runRequest. The block gets the injected Json instance, which it uses to decode error
     * bodies.
     */
    private inline fun <T> runRequest(block: (Json) -> ApiResult<T>): ApiResult<T> {
        return try {
            block(json)
        } catch (cancelled: CancellationException) {
            // CancellationException is rethrown so that a cancelled coroutine stops instead of
            // being turned into an Error result.
            throw cancelled
        } catch (_: SSLException) {
            // SSLException, SocketTimeoutException, ConnectException and UnknownHostException are
            // all IOExceptions. They must be caught before the IOException clause, or they would
            // get its message. Only the last three set isNetworkError.
            ApiResult.Error(
                "Secure connection failed. Please contact support.",
            )
        } catch (_: SocketTimeoutException) {
            ApiResult.Error(
                "Server took too long to respond. Please try again.",
            )
        } catch (_: ConnectException) {
            ApiResult.Error(
                "Cannot reach the server. Please check your connection or contact support.",
                isNetworkError = true,
            )
        } catch (_: UnknownHostException) {
            ApiResult.Error(
                "Cannot find the server. Please check your connection.",
                isNetworkError = true,
            )
        } catch (_: IOException) {
            ApiResult.Error(
                "Connection interrupted. Please try again.",
                isNetworkError = true,
            )
        } catch (_: Exception) {
            // Any other exception thrown by the call or by the body handling ends up here as a
            // generic Error with no code.
            ApiResult.Error(
                "Unexpected server response. Please try again or contact support.",
            )
        }
    }
}
