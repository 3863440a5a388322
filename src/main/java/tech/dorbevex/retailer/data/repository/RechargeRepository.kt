/*
 * Fetches a mobile recharge quote and submits a confirmed recharge order through MobileApiService.
 * getQuote calls the API directly and maps every outcome into an ApiResult, whether that outcome
 * is a body, an error payload or a thrown exception. Only cancellation escapes as an exception.
 * submitRecharge delegates to executeIdempotentOrder, which supplies the idempotency key used in
 * the submit request. The submit request reuses the given quote's operator, number, amount and
 * quoteToken.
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
import tech.dorbevex.retailer.core.model.OrderEnvelopeDto
import tech.dorbevex.retailer.core.model.RechargeQuoteDto
import tech.dorbevex.retailer.core.model.RechargeQuoteRequest
import tech.dorbevex.retailer.core.model.RechargeQuoteResponseDto
import tech.dorbevex.retailer.core.model.RechargeSubmitRequest
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.network.executeIdempotentOrder
import tech.dorbevex.retailer.core.network.MobileApiService
import tech.dorbevex.retailer.core.security.TokenStorage

@Singleton
class RechargeRepository @Inject constructor(
    private val api: MobileApiService,
    private val tokenStorage: TokenStorage,
    private val json: Json,
) {
    suspend fun getQuote(
        operatorCode: String,
        subscriberNumber: String,
        amountPaise: Long,
    ): ApiResult<RechargeQuoteResponseDto> {
        return try {
            // Operator and number are trimmed before sending, while the amount in paise is passed
            // through unchanged.
            val response = api.getRechargeQuote(
                RechargeQuoteRequest(
                    operator = operatorCode.trim(),
                    number = subscriberNumber.trim(),
                    amount = amountPaise,
                ),
            )
            if (response.isSuccessful) {
                // A successful status with a null body still becomes an Error, and that Error
                // keeps the HTTP status code.
                response.body()?.let { ApiResult.Success(it) }
                    ?: ApiResult.Error("Empty server response", response.code())
            } else {
                val body = response.errorBody()?.string().orEmpty()
                // A body that is not ApiErrorDto JSON decodes to null. For example, a 502 with an
                // HTML page yields "Request failed (502)" with no retryAfterSeconds and isLocked
                // false.
                val dto = runCatching { json.decodeFromString<ApiErrorDto>(body) }.getOrNull()
                ApiResult.Error(
                    dto?.error ?: "Request failed (${response.code()})",
                    httpCode = response.code(),
                    isUnauthorized = response.code() == 401,
                    isForbidden = response.code() == 403,
                    retryAfterSeconds = dto?.retryAfterSeconds,
                    isLocked = dto?.locked == true,
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates. Without this, the final Exception
            // catch would turn cancellation into an Error result.
            throw e
        } catch (e: SSLException) {
            // SSLException and the next three exceptions are IOException subtypes, so they must
            // stay above the IOException catch to get their own messages. Only connect, DNS and
            // generic I/O failures set isNetworkError.
            ApiResult.Error("Secure connection failed. Please contact support.")
        } catch (e: SocketTimeoutException) {
            ApiResult.Error("Server took too long to respond. Please try again.")
        } catch (e: ConnectException) {
            ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true)
        } catch (e: UnknownHostException) {
            ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true)
        } catch (e: IOException) {
            ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true)
        } catch (e: Exception) {
            ApiResult.Error("Unexpected server response. Please try again or contact support.")
        }
    }

    suspend fun submitRecharge(quote: RechargeQuoteDto): ApiResult<OrderEnvelopeDto> {
        // The fingerprint joins operator, number, amount and quoteToken with pipes, so changing
        // any one of them changes the fingerprint. quote.total is passed separately as the
        // expected charge. The lambda receives the key and sends it as idempotencyKey, always with
        // consent = true.
        return executeIdempotentOrder(
            prefix = "recharge",
            fingerprintRaw = "${quote.operator}|${quote.number}|${quote.amount}|${quote.quoteToken}",
            expectedTotalPaise = quote.total,
            tokenStorage = tokenStorage,
            json = json,
        ) { key ->
            api.submitRecharge(
                RechargeSubmitRequest(
                    operator = quote.operator,
                    number = quote.number,
                    amount = quote.amount,
                    quoteToken = quote.quoteToken,
                    consent = true,
                    idempotencyKey = key,
                ),
            )
        }
    }
}
