/*
 * The orders view models against the backend stand-in when answers come late: a page asked for
 * one filter or cursor that arrives after the filter changed is dropped, and a detail asked for
 * one order never shows under another order's id (when the new order fails to load, or when the
 * earlier answer comes last).
 */
package tech.dorbevex.retailer.ui.orders

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.testing.StandInTest

/** Holds the answer to the next request whose URL contains the armed text until [release]. */
private class HoldAnswer : Interceptor {
    @Volatile private var urlPart: String? = null
    @Volatile private var answered = false
    @Volatile private var gate = CountDownLatch(0)

    fun arm(urlPart: String) {
        gate = CountDownLatch(1)
        answered = false
        this.urlPart = urlPart
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val part = urlPart
        val response = chain.proceed(chain.request())
        if (part == null || !chain.request().url.toString().contains(part)) return response
        urlPart = null
        gate.await(10, TimeUnit.SECONDS)
        answered = true
        return response
    }

    /** Lets the held answer through and runs the main looper once its result has been posted. */
    fun releaseAndSettle() {
        gate.countDown()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        while (!answered || looper.isIdle) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for the held answer" }
            Thread.sleep(5)
        }
        looper.idle()
    }
}

class OrdersViewModelTest : StandInTest() {
    private val hold = HoldAnswer()
    override val interceptor: Interceptor get() = hold

    @Test
    fun latePagesOfAnEarlierFilterAreDropped() {
        val vle = backend.state.edit { repeat(21) { placeRecharge(1_000) }; registerVle("vle-1") }
        signIn()
        val vm = OrdersViewModel(app.retailer)
        vm.setInitialFilter(null)
        await { vm.uiState.value.items.size == 20 }

        // A next page still on its way when the filter changes.
        hold.arm("cursor=")
        vm.loadMore()
        vm.selectKind(OrderKind.VLE)
        await { vm.uiState.value.items.isNotEmpty() }
        hold.releaseAndSettle()
        assertEquals(listOf(vle.id), vm.uiState.value.items.map { it.id })
        assertEquals(false, vm.uiState.value.isLoadingMore)

        // A first page still on its way when another kind is picked.
        hold.arm("kind=recharge")
        vm.selectKind(OrderKind.RECHARGE)
        vm.selectKind(OrderKind.VLE)
        await { vm.uiState.value.items.isNotEmpty() }
        hold.releaseAndSettle()
        assertEquals(listOf(vle.id), vm.uiState.value.items.map { it.id })
    }

    @Test
    fun detailNeverShowsTheEarlierOrderUnderANewId() {
        val (first, second) = backend.state.edit { placeRecharge(1_000) to registerVle("vle-1") }
        signIn()
        val vm = OrderDetailViewModel(app.retailer)
        vm.initialize(first.id)
        await { vm.uiState.value.order != null }

        vm.initialize("unknown-order")
        await { vm.uiState.value.run { !isLoading && !isRefreshing } }
        assertEquals("Order not found.", vm.uiState.value.errorMessage)
        assertNull(vm.uiState.value.order)

        hold.arm("id=${first.id}")
        vm.initialize(first.id)
        vm.initialize(second.id)
        await { vm.uiState.value.order != null }
        hold.releaseAndSettle()
        assertEquals(second.id, vm.uiState.value.order?.id)
    }
}
