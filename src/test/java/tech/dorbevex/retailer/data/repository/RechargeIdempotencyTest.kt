/*
 * RechargeRepository.submitRecharge against the stub backend when the first answer is lost after
 * the server stored the order: the retry carries the same idempotency key, gets the same order
 * back marked as reused, and the wallet is debited once.
 */
package tech.dorbevex.retailer.data.repository

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.di.NetworkModule
import tech.dorbevex.retailer.testing.AppUnderTest
import tech.dorbevex.retailer.testing.LoseResponseOnce
import tech.dorbevex.retailer.testing.data
import tech.dorbevex.stubs.backend.StubBackend
import tech.dorbevex.stubs.backend.startBackend

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RechargeIdempotencyTest {
    private lateinit var backend: StubBackend
    private lateinit var app: AppUnderTest
    private val network = LoseResponseOnce()

    @Before
    fun setUp() {
        backend = startBackend()
        app = AppUnderTest(backend, network)
    }

    @After
    fun tearDown() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    @Test
    fun retryAfterLostAnswerReusesTheOrder() = runBlocking {
        app.auth.login("retailer01", "Welcome@123").data()
        val balanceBefore = app.retailer.getDashboard().data().walletBalance
        val quote = app.recharge.getQuote("JIO", "9123456780", 19_900).data().quote

        network.arm("orders/recharge")
        val first = app.recharge.submitRecharge(quote)
        assertTrue("expected a lost connection, got $first", first is ApiResult.Error && first.isNetworkError)
        val order = app.recharge.submitRecharge(quote).data().order

        assertTrue(order.reusedExisting)
        val orders = app.retailer.getOrders().data().items
        assertEquals(listOf(order.id), orders.map { it.id })
        assertFalse(orders.single().reusedExisting)
        val ledger = app.wallet.getLedger().data()
        assertEquals(listOf(-quote.total), ledger.items.filter { it.kind == "RECHARGE_DEBIT" }.map { it.amount })
        assertEquals(balanceBefore - quote.total, ledger.walletBalance)
    }
}
