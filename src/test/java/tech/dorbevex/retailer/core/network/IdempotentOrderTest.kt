/*
 * executeIdempotentOrder with the real SecureSessionStore: the idempotency key is reused while the
 * same order (fingerprint and total) is retried after a 5xx, a lost connection or a 409, is fresh
 * for another total or fingerprint, and is cleared once the order succeeds or is refused (400-404).
 */
package tech.dorbevex.retailer.core.network

import android.app.Application
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Response
import tech.dorbevex.retailer.core.security.SecureSessionStore
import tech.dorbevex.retailer.di.NetworkModule
import tech.dorbevex.stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdempotentOrderTest {
    @Test
    fun keyLivesUntilTheOrderHasAnOutcome() {
        val keys = mutableListOf<String>()
        AndroidKeyStoreProvider.register()
        val store = SecureSessionStore(RuntimeEnvironment.getApplication())
        fun submit(total: Long, answer: Int?, fingerprint: String = "JIO|9123456780|19900|q1") = runBlocking {
            executeIdempotentOrder("recharge", fingerprint, total, store, NetworkModule.provideJson()) { key ->
                keys += key
                when (answer) {
                    null -> throw IOException("reset")
                    200 -> Response.success("order")
                    else -> Response.error(answer, """{"error":"Refused $answer","retryAfterSeconds":7}""".toResponseBody())
                }
            }
        }

        assertEquals(ApiResult.Error("Connection interrupted. Please try again.", isNetworkError = true), submit(100, null))
        assertEquals(ApiResult.Error("Refused 503", 503, retryAfterSeconds = 7), submit(100, 503))
        submit(120, 503)
        assertEquals(ApiResult.Success("order"), submit(120, 200))
        submit(120, 400)
        submit(120, 404)
        submit(120, 409)
        submit(120, 200, fingerprint = "JIO|9123456780|19900|q2")
        submit(120, 500)

        // Same key for the retries of one order; a new one after another total, a success or a 400-404.
        assertEquals(listOf(0, 0, 2, 2, 4, 5, 6, 7, 6), keys.map(keys::indexOf))
    }
}
