/*
 * CashfreeViewModel against the backend stand-in: a top-up amount outside the gateway's bounds is
 * refused before any call; a repeated start for the same amount reuses the pending key (the same
 * top-up comes back) until the top-up is closed, after which the same amount starts a new one;
 * another amount is refused while one is active.
 */
package tech.dorbevex.retailer.ui.wallet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import tech.dorbevex.retailer.testing.StandInTest

class CashfreeViewModelTest : StandInTest() {
    @Test
    fun amountBoundsAndPendingKeyReuse() {
        signIn()
        val vm = CashfreeViewModel(app.retailer, app.wallet, CashfreeSdkBridge())
        val state = { vm.uiState.value }
        fun start(amount: String): String? {
            vm.onAmountInputChanged(amount)
            vm.startTopup()
            await { !state().isSubmitting && !state().isLoading && !state().isRefreshing }
            return state().errorMessage
        }
        await { !state().isLoading }

        val bounds = "Enter a valid amount between ₹100 and ₹100000."
        listOf("99.99", "100000.01", "", "1,000").forEach { assertEquals(bounds, start(it)) }
        assertEquals(0, backend.state.topups.size)

        assertEquals(null, start("100"))
        val first = state().activeTopup!!
        assertEquals(10_000L to "ACTIVE", first.amount to first.state)
        start("100.00")
        assertEquals(listOf(first.id), backend.state.topups.map { it.id })

        vm.cancelTopup()
        await { state().activeTopup?.state == "CANCELLED" }
        assertEquals(null, start("100"))
        assertNotEquals(first.id, state().activeTopup!!.id)
        assertEquals("ACTIVE", state().activeTopup!!.state)
        assertEquals("A top-up of ₹100 is already in progress. Complete or cancel it first.", start("150"))
    }
}
