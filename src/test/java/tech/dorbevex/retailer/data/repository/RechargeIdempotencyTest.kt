/*
 * RechargeRepository.submitRecharge against the stub backend when the first answer is lost after
 * the server stored the order: the retry carries the same idempotency key, gets the same order
 * back marked as reused, and the wallet is debited once.
 */
package tech.dorbevex.retailer.data.repository

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.testing.LoseResponseOnce
import tech.dorbevex.retailer.testing.StandInTest
import tech.dorbevex.retailer.testing.data

class RechargeIdempotencyTest : StandInTest() {
    private val network = LoseResponseOnce()
    override val interceptor get() = network

    @Test
    fun retryAfterLostAnswerReusesTheOrder() = runBlocking {
        signIn()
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
