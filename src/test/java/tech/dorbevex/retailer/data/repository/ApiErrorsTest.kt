/*
 * How the repositories turn refusals and failures into ApiResult.Error, against the backend
 * stand-in: the status with the ApiErrorDto's message, retry hint and lock flag (401, 403, 429), a
 * body that is no ApiErrorDto ("Request failed (code)"), and a closed port (a network error).
 */
package tech.dorbevex.retailer.data.repository

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.testing.StandInTest

class ApiErrorsTest : StandInTest() {
    /** A proxy in front of the ledger answers with its own error page. */
    override val interceptor = Interceptor { chain ->
        if (!chain.request().url.encodedPath.endsWith("/ledger")) return@Interceptor chain.proceed(chain.request())
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
            .body("<html>Bad Gateway</html>".toResponseBody()).build()
    }

    @Test
    fun refusalsAndFailuresBecomeErrors() = runBlocking {
        assertEquals(
            ApiResult.Error("Invalid user ID or password. 4 attempt(s) left before a temporary lock.", 401, isUnauthorized = true),
            app.auth.login("nobody", "wrong"),
        )
        repeat(3) { app.auth.login("nobody", "wrong") }
        assertEquals(
            ApiResult.Error("Too many failed attempts. Sign-in is locked for 60 seconds.", 429, retryAfterSeconds = 60, isLocked = true),
            app.auth.login("nobody", "wrong"),
        )

        signIn()
        backend.state.edit { account.mustChangePassword = true }
        assertEquals(
            ApiResult.Error("Change your password to continue.", 403, isForbidden = true),
            app.retailer.getOrders(),
        )
        assertEquals(ApiResult.Error("Request failed (502)", 502), app.wallet.getLedger())

        backend.stop()
        val offline = ApiResult.Error("Cannot reach the server. Please check your connection or contact support.", isNetworkError = true)
        assertEquals(offline, app.retailer.getDashboard())
        assertEquals(offline, app.auth.getLoginStatus("retailer01"))
    }
}
