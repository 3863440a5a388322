/*
 * Token renewal through NetworkModule's client against the stub backend: when the server refuses
 * to renew a session, the call ends unauthorised and SessionEventBus raises the expiry event.
 */
package tech.dorbevex.retailer.di

import android.app.Application
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.network.SessionEvent
import tech.dorbevex.retailer.testing.AppUnderTest
import tech.dorbevex.retailer.testing.data
import tech.dorbevex.stubs.backend.StubBackend
import tech.dorbevex.stubs.backend.startBackend

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionRenewalTest {
    private lateinit var backend: StubBackend
    private lateinit var app: AppUnderTest

    @Before
    fun setUp() {
        backend = startBackend()
        app = AppUnderTest(backend)
    }

    @After
    fun tearDown() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    @Test
    fun refusedRenewalRaisesSessionExpired() = runBlocking {
        app.auth.login("retailer01", "Welcome@123").data()
        // A month later both the access token and the refresh token have run out.
        backend.state.clockOffset = Duration.ofDays(31)

        val result = app.retailer.getDashboard()

        assertTrue("expected 401, got $result", result is ApiResult.Error && result.isUnauthorized)
        assertEquals(SessionEvent.SessionExpired, withTimeout(5_000) { app.sessionEvents.events.first() })
    }
}
