/*
 * Wraps the PAN-service and retailer-profile endpoints of MobileApiService and turns each Retrofit
 * response into an ApiResult. The read and OTP methods all follow one path: trim or lowercase the
 * inputs, send the request, then return Success with the body or an Error built from the HTTP code
 * and a decoded ApiErrorDto. Transport exceptions become user-facing Error values, and coroutine
 * cancellation is rethrown. The two order submissions instead hand a request-building lambda to
 * executeIdempotentOrder, together with a fingerprint string, an amount, and the shared
 * TokenStorage and Json instances.
 */
package tech.dorbevex.retailer.data.repository

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLException

import kotlinx.serialization.json.Json

import tech.dorbevex.retailer.core.model.ApiErrorDto
import tech.dorbevex.retailer.core.model.CouponSubmitRequest
import tech.dorbevex.retailer.core.model.OrderEnvelopeDto
import tech.dorbevex.retailer.core.model.ProfileEmailSendRequest
import tech.dorbevex.retailer.core.model.ProfileEmailVerifyRequest
import tech.dorbevex.retailer.core.model.ProfileMobileSendRequest
import tech.dorbevex.retailer.core.model.ProfileMobileVerifyRequest
import tech.dorbevex.retailer.core.model.ProfileOtpSendResponseDto
import tech.dorbevex.retailer.core.model.ProfileOtpVerifyResponseDto
import tech.dorbevex.retailer.core.model.VlePreviewRequest
import tech.dorbevex.retailer.core.model.VlePreviewResponseDto
import tech.dorbevex.retailer.core.model.VleStatusRequest
import tech.dorbevex.retailer.core.model.VleStatusResponseDto
import tech.dorbevex.retailer.core.model.VleSubmitRequest
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.network.MobileApiService
import tech.dorbevex.retailer.core.network.executeIdempotentOrder
import tech.dorbevex.retailer.core.security.TokenStorage

/**
 * One instance is shared through injection. It keeps no mutable state of its own, so concurrent
 * calls only share the injected api, tokenStorage and json.
 */
@Singleton
class PanServicesRepository @Inject constructor(
    private val api: MobileApiService,
    private val tokenStorage: TokenStorage,
    private val json: Json,
) {
    /**
     * An omitted or blank mobile is sent as null rather than as an empty string, so the request
     * carries no mobile value at all.
     */
    suspend fun previewVle(mobile: String? = null): ApiResult<VlePreviewResponseDto> = try {
        // Trimming comes before the emptiness check. For example, " 98765 " becomes "98765", while
        // "   " trims to "" and so becomes null.
        val normalizedMobile = mobile?.trim()?.takeIf { it.isNotEmpty() }
        val response = api.previewVle(VlePreviewRequest(mobile = normalizedMobile))
        // A 2xx response with no body is still reported as an Error, and it keeps the status code,
        // for example 204.
        if (response.isSuccessful) {
            response.body()?.let { ApiResult.Success(it) }
                ?: ApiResult.Error("Empty server response", response.code())
        } else {
            // errorBody().string() consumes the stream, so it is read once here and only this copy
            // is decoded.
            val body = response.errorBody()?.string()
            // Decoding failures, including a null body replaced by "" or a non-JSON proxy page,
            // are swallowed and give a null dto, which leads to the generic fallback message.
            val dto = runCatching {
                json.decodeFromString(ApiErrorDto.serializer(), body ?: "")
            }.getOrNull()
            // The message comes from the server's error field when present; otherwise a 500 yields
            // "Request failed (500)". The 401 and 403 flags come only from the status code.
            // isLocked is true only when the decoded dto has locked == true, so a missing dto
            // means not locked.
            ApiResult.Error(
                dto?.error ?: "Request failed (${response.code()})",
                response.code(),
                isUnauthorized = response.code() == 401,
                isForbidden = response.code() == 403,
                retryAfterSeconds = dto?.retryAfterSeconds,
                isLocked = dto?.locked == true,
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the calling coroutine actually stops. This clause must stay
        // ahead of the Exception catch, which would otherwise turn a cancellation into an Error
        // result.
        throw e
    } catch (e: SSLException) {
        // SSLException, SocketTimeoutException, ConnectException and UnknownHostException are all
        // IOException subclasses, so they must be caught before the IOException clause. TLS
        // failures and timeouts are not marked isNetworkError.
        ApiResult.Error("Secure connection failed. Please contact support.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Error("Server took too long to respond. Please try again.")
    } catch (e: ConnectException) {
        // The connection was refused or could not be opened. This is flagged as a network error,
        // so callers can treat it like being offline.
        ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true)
    } catch (e: UnknownHostException) {
        ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true)
    } catch (e: java.io.IOException) {
        // Any other I/O failure, such as a connection dropped mid-stream, ends here, after the
        // more specific subclasses above.
        ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true)
    } catch (e: Exception) {
        // This is the last fallback for anything that is not an IOException or a cancellation. It
        // carries no status code and no network flag.
        ApiResult.Error("Unexpected server response. Please try again or contact support.")
    }

    suspend fun sendProfileEmailOtp(email: String? = null): ApiResult<ProfileOtpSendResponseDto> = try {
        val normalized = email?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val response = api.sendProfileEmailOtp(ProfileEmailSendRequest(email = normalized))
        if (response.isSuccessful) {
            response.body()?.let { ApiResult.Success(it) }
                ?: ApiResult.Error("Empty server response", response.code())
        } else {
            val body = response.errorBody()?.string()
            val dto = runCatching {
                json.decodeFromString(ApiErrorDto.serializer(), body ?: "")
            }.getOrNull()
            ApiResult.Error(
                dto?.error ?: "Request failed (${response.code()})",
                response.code(),
                isUnauthorized = response.code() == 401,
                isForbidden = response.code() == 403,
                retryAfterSeconds = dto?.retryAfterSeconds,
                isLocked = dto?.locked == true,
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: SSLException) {
        ApiResult.Error("Secure connection failed. Please contact support.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Error("Server took too long to respond. Please try again.")
    } catch (e: ConnectException) {
        ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true)
    } catch (e: UnknownHostException) {
        ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true)
    } catch (e: java.io.IOException) {
        ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true)
    } catch (e: Exception) {
        ApiResult.Error("Unexpected server response. Please try again or contact support.")
    }

    /**
     * The challengeId and code are only trimmed and never checked for emptiness, so blank values
     * still reach the server.
     */
    suspend fun verifyProfileEmailOtp(
        challengeId: String,
        email: String? = null,
        code: String,
    ): ApiResult<ProfileOtpVerifyResponseDto> = try {
        // The email is normalized the same way as in sendProfileEmailOtp, so a verify call with
        // the same raw input sends the same address that received the code.
        val response = api.verifyProfileEmailOtp(
            ProfileEmailVerifyRequest(
                challengeId = challengeId.trim(),
                email = email?.trim()?.lowercase()?.takeIf { it.isNotEmpty() },
                code = code.trim(),
            ),
        )
        if (response.isSuccessful) {
            response.body()?.let { ApiResult.Success(it) }
                ?: ApiResult.Error("Empty server response", response.code())
        } else {
            val body = response.errorBody()?.string()
            val dto = runCatching {
                json.decodeFromString(ApiErrorDto.serializer(), body ?: "")
            }.getOrNull()
            ApiResult.Error(
                dto?.error ?: "Request failed (${response.code()})",
                response.code(),
                isUnauthorized = response.code() == 401,
                isForbidden = response.code() == 403,
                retryAfterSeconds = dto?.retryAfterSeconds,
                isLocked = dto?.locked == true,
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: SSLException) {
        ApiResult.Error("Secure connection failed. Please contact support.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Error("Server took too long to respond. Please try again.")
    } catch (e: ConnectException) {
        ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true)
    } catch (e: UnknownHostException) {
        ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true)
    } catch (e: java.io.IOException) {
        ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true)
    } catch (e: Exception) {
        ApiResult.Error("Unexpected server response. Please try again or contact support.")
    }

    /**
     * The consent flag is passed through unchanged, and context is trimmed but otherwise
     * unchecked. Only mobile may be omitted, in which case it is sent as null.
     */
    suspend fun sendProfileMobileOtp(
        mobile: String? = null,
        consent: Boolean,
        context: String,
    ): ApiResult<ProfileOtpSendResponseDto> = try {
        // Mobile is trimmed but not lowercased or reformatted, so " 98765 " becomes "98765" and a
        // blank value becomes null.
        val normalized = mobile?.trim()?.takeIf { it.isNotEmpty() }
        val response = api.sendProfileMobileOtp(
            ProfileMobileSendRequest(
                mobile = normalized,
                consent = consent,
                context = context.trim(),
            ),
        )
        if (response.isSuccessful) {
            response.body()?.let { ApiResult.Success(it) }
                ?: ApiResult.Error("Empty server response", response.code())
        } else {
            val body = response.errorBody()?.string()
            val dto = runCatching {
                json.decodeFromString(ApiErrorDto.serializer(), body ?: "")
            }.getOrNull()
            ApiResult.Error(
                dto?.error ?: "Request failed (${response.code()})",
                response.code(),
                isUnauthorized = response.code() == 401,
                isForbidden = response.code() == 403,
                retryAfterSeconds = dto?.retryAfterSeconds,
                isLocked = dto?.locked == true,
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: SSLException) {
        ApiResult.Error("Secure connection failed. Please contact support.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Error("Server took too long to respond. Please try again.")
    } catch (e: ConnectException) {
        ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true)
    } catch (e: UnknownHostException) {
        ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true)
    } catch (e: java.io.IOException) {
        ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true)
    } catch (e: Exception) {
        ApiResult.Error("Unexpected server response. Please try again or contact support.")
    }

    /**
     * This mirrors sendProfileMobileOtp's mobile and context normalization, so the verify request
     * matches what the send request sent.
     */
    suspend fun verifyProfileMobileOtp(
        challengeId: String,
        mobile: String? = null,
        code: String,
        context: String,
    ): ApiResult<ProfileOtpVerifyResponseDto> = try {
        val response = api.verifyProfileMobileOtp(
            ProfileMobileVerifyRequest(
                challengeId = challengeId.trim(),
                mobile = mobile?.trim()?.takeIf { it.isNotEmpty() },
                code = code.trim(),
                context = context.trim(),
            ),
        )
        if (response.isSuccessful) {
            response.body()?.let { ApiResult.Success(it) }
                ?: ApiResult.Error("Empty server response", response.code())
        } else {
            val body = response.errorBody()?.string()
            val dto = runCatching {
                json.decodeFromString(ApiErrorDto.serializer(), body ?: "")
            }.getOrNull()
            ApiResult.Error(
                dto?.error ?: "Request failed (${response.code()})",
                response.code(),
                isUnauthorized = response.code() == 401,
                isForbidden = response.code() == 403,
                retryAfterSeconds = dto?.retryAfterSeconds,
                isLocked = dto?.locked == true,
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: SSLException) {
        ApiResult.Error("Secure connection failed. Please contact support.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Error("Server took too long to respond. Please try again.")
    } catch (e: ConnectException) {
        ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true)
    } catch (e: UnknownHostException) {
        ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true)
    } catch (e: java.io.IOException) {
        ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true)
    } catch (e: Exception) {
        ApiResult.Error("Unexpected server response. Please try again or contact support.")
    }

    /**
     * The vleId is trimmed before sending. Error mapping matches the other read calls, so an
     * unknown ID shows up as whatever error status and message the server returns.
     */
    suspend fun checkVleApproval(vleId: String): ApiResult<VleStatusResponseDto> = try {
        val response = api.checkVleApproval(VleStatusRequest(vleId = vleId.trim()))
        if (response.isSuccessful) {
            response.body()?.let { ApiResult.Success(it) }
                ?: ApiResult.Error("Empty server response", response.code())
        } else {
            val body = response.errorBody()?.string()
            val dto = runCatching {
                json.decodeFromString(ApiErrorDto.serializer(), body ?: "")
            }.getOrNull()
            ApiResult.Error(
                dto?.error ?: "Request failed (${response.code()})",
                response.code(),
                isUnauthorized = response.code() == 401,
                isForbidden = response.code() == 403,
                retryAfterSeconds = dto?.retryAfterSeconds,
                isLocked = dto?.locked == true,
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: SSLException) {
        ApiResult.Error("Secure connection failed. Please contact support.")
    } catch (e: SocketTimeoutException) {
        ApiResult.Error("Server took too long to respond. Please try again.")
    } catch (e: ConnectException) {
        ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true)
    } catch (e: UnknownHostException) {
        ApiResult.Error("Cannot find the server. Please check your connection.", isNetworkError = true)
    } catch (e: java.io.IOException) {
        ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true)
    } catch (e: Exception) {
        ApiResult.Error("Unexpected server response. Please try again or contact support.")
    }

    /**
     * Registration does not build its own error mapping. The request is built inside the lambda
     * given to executeIdempotentOrder, which supplies the idempotencyKey.
     */
    suspend fun submitVleRegistration(
        input: VleFormInput,
        quotedUnitPrice: Long,
    ): ApiResult<OrderEnvelopeDto> {
        // Mobile, PAN and Aadhaar are cleaned once and reused in both the fingerprint and the
        // request, so the two always agree. For example, " ab12 " as a PAN is used as "AB12" in
        // both.
        val cleanMobile = input.mobile.trim()
        val cleanPan = input.pan.trim().uppercase()
        val cleanAadhaar = input.aadhaar.trim()
        // The fingerprint joins the cleaned mobile, PAN, Aadhaar and price with "|". Other form
        // fields, such as name or email, do not change it. The amount passed on is the single
        // quoted unit price.
        return executeIdempotentOrder(
            prefix = "vle",
            fingerprintRaw = "$cleanMobile|$cleanPan|$cleanAadhaar|$quotedUnitPrice",
            expectedTotalPaise = quotedUnitPrice,
            tokenStorage = tokenStorage,
            json = json,
        ) { idempotencyKey ->
            api.submitVleRegistration(
                VleSubmitRequest(
                    vle_name = input.fullName.trim(),
                    vle_mob = cleanMobile,
                    vle_email = input.email.trim().lowercase(),
                    vle_shop = input.shopName.trim(),
                    vle_loc = input.location.trim(),
                    vle_state = input.stateCode.trim(),
                    vle_pin = input.pinCode.trim(),
                    vle_uid = cleanAadhaar,
                    vle_pan = cleanPan,
                    consent = true,
                    quotedUnitPrice = quotedUnitPrice,
                    idempotencyKey = idempotencyKey,
                ),
            )
        }
    }

    /**
     * The quoted unit price is multiplied by quantity for the amount. The vleId and
     * commissionToken are used exactly as given, without trimming, in both the fingerprint and the
     * request.
     */
    suspend fun submitCouponPurchase(
        vleId: String,
        quantity: Int,
        quotedUnitPrice: Long,
        commissionToken: String,
    ): ApiResult<OrderEnvelopeDto> {
        // The Long times Int multiplication is done in Long. For example, a unit price of 5000 and
        // a quantity of 3 give 15000, and a quantity of 0 gives 0.
        val totalAmount = quotedUnitPrice * quantity
        // The fingerprint includes quantity, unit price and commissionToken, so changing any of
        // them produces a different fingerprint string for the same vleId. Both this request and
        // the VLE registration request always send consent = true.
        return executeIdempotentOrder(
            prefix = "coupon",
            fingerprintRaw = "$vleId|$quantity|$quotedUnitPrice|$commissionToken",
            expectedTotalPaise = totalAmount,
            tokenStorage = tokenStorage,
            json = json,
        ) { idempotencyKey ->
            api.submitCouponPurchase(
                CouponSubmitRequest(
                    vleId = vleId,
                    quantity = quantity,
                    quotedUnitPrice = quotedUnitPrice,
                    commissionToken = commissionToken,
                    consent = true,
                    idempotencyKey = idempotencyKey,
                ),
            )
        }
    }
}
