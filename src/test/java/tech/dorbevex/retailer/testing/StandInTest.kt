/*
 * Base of the tests that drive the app's repositories and view models directly, without an
 * activity: a fresh backend stand-in and AppUnderTest per test, sign-in with the seed account, and
 * await, which runs the main looper (where viewModelScope resumes) until a condition holds while
 * the backend answers on OkHttp threads.
 */
package tech.dorbevex.retailer.testing

import android.app.Application
import android.os.Looper
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tech.dorbevex.retailer.di.NetworkModule
import tech.dorbevex.stubs.backend.StubBackend
import tech.dorbevex.stubs.backend.startBackend

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class StandInTest {
    lateinit var backend: StubBackend
    lateinit var app: AppUnderTest

    /** Added after the app's own interceptors when set. */
    protected open val interceptor: Interceptor? = null

    @Before
    fun startStandIns() {
        backend = startBackend()
        app = AppUnderTest(backend, interceptor)
    }

    @After
    fun stopStandIns() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    fun signIn() = runBlocking { app.auth.login("retailer01", "Welcome@123").data() }

    fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
