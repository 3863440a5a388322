/*
 * Stand-in for the app's backend, test class path only: a JDK HttpServer on 127.0.0.1 with an
 * ephemeral port that answers the mobile API under api/mobile/v1/ (the 23 MobileApiService
 * endpoints plus auth/refresh, which NetworkModule's client calls) from a BackendState loaded from
 * seed.json. Bodies are the app's own DTOs, read and written with kotlinx.serialization; a refused
 * request answers ApiErrorDto with a fitting HTTP status, and 401 only ever means the access token
 * is missing, unknown or expired.
 *
 * Start it with startBackend() (the seed path is relative to the project root, Maven's working
 * directory), point the app at baseUrl, and stop() it afterwards.
 */
package tech.dorbevex.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.dorbevex.retailer.core.model.ApiErrorDto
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
import tech.dorbevex.retailer.core.model.RefreshRequest
import tech.dorbevex.retailer.core.model.VlePreviewRequest
import tech.dorbevex.retailer.core.model.VlePreviewResponseDto
import tech.dorbevex.retailer.core.model.VleStatusRequest
import tech.dorbevex.retailer.core.model.VleStatusResponseDto
import tech.dorbevex.retailer.core.model.VleSubmitRequest

const val DEFAULT_SEED_PATH = "stubs/backend/seed.json"
private const val API_PREFIX = "/api/mobile/v1/"

internal val BackendJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/** A refused request; the server answers it as ApiErrorDto with [status]. */
class ApiFailure(
    val status: Int,
    message: String,
    val code: String,
    val retryAfterSeconds: Int? = null,
    val locked: Boolean? = null,
) : RuntimeException(message)

internal fun fail(status: Int, message: String, code: String = "INVALID_REQUEST", retryAfterSeconds: Int? = null, locked: Boolean? = null): Nothing =
    throw ApiFailure(status, message, code, retryAfterSeconds, locked)

/** A running stub backend: the app's base URL, the state behind it, and stop(). */
class StubBackend internal constructor(private val server: HttpServer, val state: BackendState) {
    val baseUrl: String = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)
}

/** Starts a backend with a fresh state from [seedPath]; access tokens live [accessTtlSeconds]. */
fun startBackend(
    seedPath: String = DEFAULT_SEED_PATH,
    accessTtlSeconds: Long = 900,
    refreshTtlSeconds: Long = 30L * 24 * 3600,
): StubBackend {
    val seed = BackendJson.decodeFromString(Seed.serializer(), File(seedPath).readText())
    val state = BackendState(seed, accessTtlSeconds, refreshTtlSeconds)
    val routes = routes()
    val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    server.createContext("/") { exchange -> serve(exchange, state, routes) }
    server.start()
    return StubBackend(server, state)
}

/** Runs the stand-in on its own until the process is stopped; args[0] may name another seed. */
fun main(args: Array<String>) {
    val backend = startBackend(args.firstOrNull() ?: DEFAULT_SEED_PATH)
    println("[backend] listening on ${backend.baseUrl}")
    Thread.currentThread().join()
}

internal class Call(val query: Map<String, String>, private val body: String, val bearer: String?) {
    fun <T> body(serializer: KSerializer<T>): T = try {
        BackendJson.decodeFromString(serializer, body)
    } catch (e: IllegalArgumentException) {
        fail(400, "Malformed request body.", "MALFORMED_REQUEST")
    }
}

/** [gated] endpoints are refused while the account must change its password. */
private class Route(val authenticated: Boolean, val gated: Boolean, val handle: BackendState.(Call) -> String)

private fun <O> open(out: KSerializer<O>, handler: BackendState.(Call) -> O) =
    Route(false, false) { BackendJson.encodeToString(out, handler(this, it)) }

private fun <O> authed(out: KSerializer<O>, gated: Boolean = true, handler: BackendState.(Call) -> O) =
    Route(true, gated) { BackendJson.encodeToString(out, handler(this, it)) }

private fun routes(): Map<String, Route> = mapOf(
    "GET auth/otp/options" to open(OtpOptionsDto.serializer()) { otpOptions() },
    "POST auth/otp/send" to open(OtpSendResponseDto.serializer()) { sendLoginOtp(it.body(OtpSendRequest.serializer())) },
    "POST auth/otp/verify" to open(AuthTokenResponseDto.serializer()) { verifyLoginOtp(it.body(OtpVerifyLoginRequest.serializer())) },
    "POST auth/login" to open(AuthTokenResponseDto.serializer()) { login(it.body(MobileLoginRequest.serializer())) },
    "POST auth/login/status" to open(LoginStatusDto.serializer()) { loginStatus(it.body(LoginStatusRequest.serializer())) },
    "POST auth/refresh" to open(AuthTokenResponseDto.serializer()) { refresh(it.body(RefreshRequest.serializer())) },
    "POST auth/logout" to open(JsonObject.serializer()) {
        logout(it.body(LogoutRequest.serializer()), it.bearer)
        JsonObject(emptyMap())
    },
    "POST auth/password/change" to authed(AuthTokenResponseDto.serializer(), gated = false) {
        changePassword(it.body(ChangePasswordRequest.serializer()))
    },
    "GET dashboard" to authed(MobileDashboardDto.serializer(), gated = false) { dashboard() },
    "GET ledger" to authed(LedgerPageDto.serializer()) { ledgerPage(it.query["limit"], it.query["cursor"]) },
    "GET orders" to authed(OrdersPageDto.serializer()) { ordersPage(it.query) },
    "GET orders/detail" to authed(OrderEnvelopeDto.serializer()) { orderDetail(it.query["id"]) },
    "POST cashfree/create" to authed(CashfreeTopupDto.serializer()) { createTopup(it.body(CashfreeCreateRequest.serializer())) },
    "POST cashfree/verify" to authed(CashfreeTopupDto.serializer()) { verifyTopup(it.body(CashfreeIdRequest.serializer())) },
    "POST cashfree/cancel" to authed(CashfreeTopupDto.serializer()) { cancelTopup(it.body(CashfreeIdRequest.serializer())) },
    "POST recharge/quote" to authed(RechargeQuoteResponseDto.serializer()) { quoteRecharge(it.body(RechargeQuoteRequest.serializer())) },
    "POST orders/recharge" to authed(OrderEnvelopeDto.serializer()) { submitRecharge(it.body(RechargeSubmitRequest.serializer())) },
    "POST vle/status" to authed(VleStatusResponseDto.serializer()) { vleStatus(it.body(VleStatusRequest.serializer())) },
    "POST vle/preview" to authed(VlePreviewResponseDto.serializer()) { previewVle(it.body(VlePreviewRequest.serializer())) },
    "POST orders/vle" to authed(OrderEnvelopeDto.serializer()) { submitVle(it.body(VleSubmitRequest.serializer())) },
    "POST orders/coupon" to authed(OrderEnvelopeDto.serializer()) { submitCoupon(it.body(CouponSubmitRequest.serializer())) },
    "POST profile/mobile/send" to authed(ProfileOtpSendResponseDto.serializer()) {
        sendProfileMobileOtp(it.body(ProfileMobileSendRequest.serializer()))
    },
    "POST profile/mobile/verify" to authed(ProfileOtpVerifyResponseDto.serializer()) {
        verifyProfileMobileOtp(it.body(ProfileMobileVerifyRequest.serializer()))
    },
    "POST profile/email/send" to authed(ProfileOtpSendResponseDto.serializer()) {
        sendProfileEmailOtp(it.body(ProfileEmailSendRequest.serializer()))
    },
    "POST profile/email/verify" to authed(ProfileOtpVerifyResponseDto.serializer()) {
        verifyProfileEmailOtp(it.body(ProfileEmailVerifyRequest.serializer()))
    },
)

private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val parts = it.split('=', limit = 2)
    URLDecoder.decode(parts[0], Charsets.UTF_8) to URLDecoder.decode(parts.getOrElse(1) { "" }, Charsets.UTF_8)
}

private fun serve(exchange: HttpExchange, state: BackendState, routes: Map<String, Route>) {
    val (status, body) = try {
        val path = exchange.requestURI.path
        if (!path.startsWith(API_PREFIX)) fail(404, "No such endpoint.", "NOT_FOUND")
        val name = path.removePrefix(API_PREFIX).trimEnd('/')
        val route = routes["${exchange.requestMethod} $name"]
            ?: if (routes.keys.any { it.endsWith(" $name") }) fail(405, "Method not allowed.", "METHOD_NOT_ALLOWED") else fail(404, "No such endpoint.", "NOT_FOUND")
        val call = Call(
            parseQuery(exchange.requestURI.rawQuery),
            exchange.requestBody.readBytes().decodeToString(),
            exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim(),
        )
        synchronized(state) {
            state.settle()
            if (route.authenticated) state.authenticate(call.bearer)
            if (route.gated && state.account.mustChangePassword) {
                fail(403, "Change your password to continue.", "PASSWORD_CHANGE_REQUIRED")
            }
            200 to route.handle(state, call)
        }
    } catch (e: ApiFailure) {
        e.status to BackendJson.encodeToString(ApiErrorDto.serializer(), ApiErrorDto(e.message, e.code, e.retryAfterSeconds, e.locked))
    } catch (e: Exception) {
        System.err.println("[backend] ${exchange.requestMethod} ${exchange.requestURI} failed: $e")
        500 to BackendJson.encodeToString(ApiErrorDto.serializer(), ApiErrorDto("Internal server error.", "INTERNAL"))
    }
    val bytes = body.toByteArray()
    exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
    exchange.close()
}
