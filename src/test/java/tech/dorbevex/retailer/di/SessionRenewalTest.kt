/*
 * Token renewal through NetworkModule's client against the stub backend: when the server refuses
 * to renew a session, the call ends unauthorised and SessionEventBus raises the expiry event.
 */
package tech.dorbevex.retailer.di

import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.network.SessionEvent
import tech.dorbevex.retailer.testing.StandInTest

class SessionRenewalTest : StandInTest() {
    @Test
    fun refusedRenewalRaisesSessionExpired() = runBlocking {
        signIn()
        // A month later both the access token and the refresh token have run out.
        backend.state.clockOffset = Duration.ofDays(31)

        val result = app.retailer.getDashboard()

        assertTrue("expected 401, got $result", result is ApiResult.Error && result.isUnauthorized)
        assertEquals(SessionEvent.SessionExpired, withTimeout(5_000) { app.sessionEvents.events.first() })
    }
}
