/*
 * ProfileOtpViewModel against the backend stand-in: the resend wait follows the server's
 * retryAfterSeconds held within 15..120 s (the server's value is rewritten on its way back), no
 * send goes out while it runs, and a send is accepted again once it has run out.
 */
package tech.dorbevex.retailer.ui.otp

import android.os.Looper
import java.time.Duration
import okhttp3.Interceptor
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tech.dorbevex.retailer.testing.StandInTest

class ProfileOtpViewModelTest : StandInTest() {
    /**
     * Written on the test thread and read by the interceptor on the network thread, hence
     * volatile.
     */
    @Volatile private var serverWait = 30

    override val interceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        if (!chain.request().url.encodedPath.endsWith("/mobile/send")) return@Interceptor response
        // The body can be read only once, so it is rebuilt with the original content type; only
        // the exact text "retryAfterSeconds":30 is rewritten, and any other body passes through as
        // it came.
        val body = response.body!!.string().replace("\"retryAfterSeconds\":30", "\"retryAfterSeconds\":$serverWait")
        response.newBuilder().body(body.toResponseBody(response.body!!.contentType())).build()
    }

    @Test
    fun resendWaitIsHeldWithinBounds() {
        backend.state.edit { account.mobileVerified = false }
        signIn()
        val vm = ProfileOtpViewModel(app.retailer, app.pan)
        val state = { vm.uiState.value }
        vm.initialize("mobile", "+91 98765 43210", allowEdit = false)
        vm.verifyOtp()
        assertEquals("Send OTP first.", state().errorMessage)

        serverWait = 5
        vm.sendOtp()
        await { !state().isSending }
        val first = state().challengeId
        // A server wait of 5 s is below the floor, so the countdown starts at 15.
        assertEquals(15, state().resendSecondsRemaining)
        // A send while the wait runs does not start sending.
        vm.sendOtp()
        assertEquals(false, state().isSending)
        // 14 of 15 seconds idled leaves 1, and one more second reaches 0, one tick per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertEquals(1, state().resendSecondsRemaining)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, state().resendSecondsRemaining)

        serverWait = 300
        backend.state.clockOffset = Duration.ofSeconds(31)
        vm.sendOtp()
        await { !state().isSending }
        assertEquals(null, state().errorMessage)
        // A server wait of 300 s is capped at 120.
        assertEquals(120, state().resendSecondsRemaining)
        assertNotEquals(first, state().challengeId)
    }
}
