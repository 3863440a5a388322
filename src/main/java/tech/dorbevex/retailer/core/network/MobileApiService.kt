/*
 * Declares the Retrofit endpoints of the mobile API, covering login and session, dashboard, paged
 * ledger and orders, Cashfree top-ups, recharge, VLE and coupon orders, and profile contact
 * verification. Every call is a suspend function returning Response, so non-2xx statuses come back
 * as values rather than exceptions, and callers inspect the code and error body themselves.
 * Relative paths without a leading slash resolve against the configured base URL.
 */
package tech.dorbevex.retailer.core.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import tech.dorbevex.retailer.core.model.AuthTokenResponseDto
import tech.dorbevex.retailer.core.model.CashfreeCreateRequest
import tech.dorbevex.retailer.core.model.CashfreeIdRequest
import tech.dorbevex.retailer.core.model.CashfreeTopupDto
import tech.dorbevex.retailer.core.model.ChangePasswordRequest
import tech.dorbevex.retailer.core.model.CouponSubmitRequest
import tech.dorbevex.retailer.core.model.LedgerPageDto
import tech.dorbevex.retailer.core.model.LoginStatusDto
import tech.dorbevex.retailer.core.model.LoginStatusRequest
import tech.dorbevex.retailer.core.model.LogoutRequest
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.core.model.MobileLoginRequest
import tech.dorbevex.retailer.core.model.OrderEnvelopeDto
import tech.dorbevex.retailer.core.model.OrdersPageDto
import tech.dorbevex.retailer.core.model.OtpOptionsDto
import tech.dorbevex.retailer.core.model.OtpSendRequest
import tech.dorbevex.retailer.core.model.OtpSendResponseDto
import tech.dorbevex.retailer.core.model.OtpVerifyLoginRequest
import tech.dorbevex.retailer.core.model.ProfileEmailSendRequest
import tech.dorbevex.retailer.core.model.ProfileEmailVerifyRequest
import tech.dorbevex.retailer.core.model.ProfileMobileSendRequest
import tech.dorbevex.retailer.core.model.ProfileMobileVerifyRequest
import tech.dorbevex.retailer.core.model.ProfileOtpSendResponseDto
import tech.dorbevex.retailer.core.model.ProfileOtpVerifyResponseDto
import tech.dorbevex.retailer.core.model.RechargeQuoteRequest
import tech.dorbevex.retailer.core.model.RechargeQuoteResponseDto
import tech.dorbevex.retailer.core.model.RechargeSubmitRequest
import tech.dorbevex.retailer.core.model.VlePreviewRequest
import tech.dorbevex.retailer.core.model.VlePreviewResponseDto
import tech.dorbevex.retailer.core.model.VleStatusRequest
import tech.dorbevex.retailer.core.model.VleStatusResponseDto
import tech.dorbevex.retailer.core.model.VleSubmitRequest

interface MobileApiService {

    @GET("api/mobile/v1/auth/otp/options")
    suspend fun getOtpOptions(): Response<OtpOptionsDto>

    @POST("api/mobile/v1/auth/otp/send")
    suspend fun sendOtp(@Body body: OtpSendRequest): Response<OtpSendResponseDto>

    /**
     * Returns the same AuthTokenResponseDto as password login, so both login paths end in the same
     * token handling.
     */
    @POST("api/mobile/v1/auth/otp/verify")
    suspend fun verifyOtpLogin(@Body body: OtpVerifyLoginRequest): Response<AuthTokenResponseDto>

    @POST("api/mobile/v1/auth/login")
    suspend fun login(@Body body: MobileLoginRequest): Response<AuthTokenResponseDto>

    @POST("api/mobile/v1/auth/login/status")
    suspend fun getLoginStatus(@Body body: LoginStatusRequest): Response<LoginStatusDto>

    /**
     * The default empty LogoutRequest lets callers write logout() with no argument; Response<Unit>
     * means no body is parsed.
     */
    @POST("api/mobile/v1/auth/logout")
    suspend fun logout(@Body body: LogoutRequest = LogoutRequest()): Response<Unit>

    /**
     * Returns AuthTokenResponseDto, so a password change yields new tokens for the caller to
     * store.
     */
    @POST("api/mobile/v1/auth/password/change")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<AuthTokenResponseDto>

    @GET("api/mobile/v1/dashboard")
    suspend fun getDashboard(): Response<MobileDashboardDto>

    /**
     * Cursor paging: pass null for the first page, then a cursor taken from the previous page;
     * Retrofit omits null query parameters, so the first request sends only limit.
     */
    @GET("api/mobile/v1/ledger")
    suspend fun getLedger(
        @Query("limit") limit: Int = 20,
        @Query("cursor") cursor: String? = null,
    ): Response<LedgerPageDto>

    /**
     * Same cursor paging as getLedger; kind and status are optional filters left out of the URL
     * when null, e.g. getOrders() requests orders?limit=20.
     */
    @GET("api/mobile/v1/orders")
    suspend fun getOrders(
        @Query("limit") limit: Int = 20,
        @Query("cursor") cursor: String? = null,
        @Query("kind") kind: String? = null,
        @Query("status") status: String? = null,
    ): Response<OrdersPageDto>

    @GET("api/mobile/v1/orders/detail")
    suspend fun getOrderDetail(@Query("id") orderId: String): Response<OrderEnvelopeDto>

    /**
     * The three Cashfree calls all return CashfreeTopupDto; verify and cancel refer back to a
     * top-up by the id in CashfreeIdRequest.
     */
    @POST("api/mobile/v1/cashfree/create")
    suspend fun createCashfreeTopup(@Body body: CashfreeCreateRequest): Response<CashfreeTopupDto>

    @POST("api/mobile/v1/cashfree/verify")
    suspend fun verifyCashfreeTopup(@Body body: CashfreeIdRequest): Response<CashfreeTopupDto>

    @POST("api/mobile/v1/cashfree/cancel")
    suspend fun cancelCashfreeTopup(@Body body: CashfreeIdRequest): Response<CashfreeTopupDto>

    @POST("api/mobile/v1/recharge/quote")
    suspend fun getRechargeQuote(@Body body: RechargeQuoteRequest): Response<RechargeQuoteResponseDto>

    /**
     * submitRecharge, submitVleRegistration and submitCouponPurchase all return
     * Response<OrderEnvelopeDto>, the shape executeIdempotentOrder's block produces.
     */
    @POST("api/mobile/v1/orders/recharge")
    suspend fun submitRecharge(@Body body: RechargeSubmitRequest): Response<OrderEnvelopeDto>

    @POST("api/mobile/v1/vle/status")
    suspend fun checkVleApproval(@Body body: VleStatusRequest): Response<VleStatusResponseDto>

    @POST("api/mobile/v1/vle/preview")
    suspend fun previewVle(@Body body: VlePreviewRequest): Response<VlePreviewResponseDto>

    /**
     * Unlike status and preview under vle/, the registration itself is posted under orders/,
     * alongside recharge and coupon orders.
     */
    @POST("api/mobile/v1/orders/vle")
    suspend fun submitVleRegistration(@Body body: VleSubmitRequest): Response<OrderEnvelopeDto>

    @POST("api/mobile/v1/orders/coupon")
    suspend fun submitCouponPurchase(@Body body: CouponSubmitRequest): Response<OrderEnvelopeDto>

    /**
     * Each contact channel uses a send/verify pair; both send calls share
     * ProfileOtpSendResponseDto and both verify calls share ProfileOtpVerifyResponseDto.
     */
    @POST("api/mobile/v1/profile/mobile/send")
    suspend fun sendProfileMobileOtp(
        @Body body: ProfileMobileSendRequest,
    ): Response<ProfileOtpSendResponseDto>

    @POST("api/mobile/v1/profile/mobile/verify")
    suspend fun verifyProfileMobileOtp(
        @Body body: ProfileMobileVerifyRequest,
    ): Response<ProfileOtpVerifyResponseDto>

    @POST("api/mobile/v1/profile/email/send")
    suspend fun sendProfileEmailOtp(
        @Body body: ProfileEmailSendRequest,
    ): Response<ProfileOtpSendResponseDto>

    @POST("api/mobile/v1/profile/email/verify")
    suspend fun verifyProfileEmailOtp(
        @Body body: ProfileEmailVerifyRequest,
    ): Response<ProfileOtpVerifyResponseDto>
}
