/*
 * CouponPurchaseViewModel against the backend stand-in: the purchase opens only for an approved
 * VLE linked to the account and a quantity of 1 to 1000; a total beyond the balance gives the
 * suggested top-up, at least the gateway minimum.
 */
package tech.dorbevex.retailer.ui.coupon

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.dorbevex.retailer.data.repository.VleFormInput
import tech.dorbevex.retailer.testing.StandInTest
import tech.dorbevex.retailer.testing.data

class CouponPurchaseViewModelTest : StandInTest() {
    @Test
    fun purchaseNeedsAnApprovedVleAndAQuantityInBounds() {
        signIn()
        val vm = CouponPurchaseViewModel(app.retailer, app.pan)
        // Re-reads the view model's state on each call.
        val state = { vm.uiState.value }
        // Sets the quantity and tries to open the confirmation; returns the error shown, where
        // null means the dialog was allowed.
        fun open(quantity: String): String? {
            vm.onQuantityChanged(quantity)
            vm.openConfirmDialog()
            return state().errorMessage
        }
        // Waits until both the loading and refreshing flags are clear.
        fun reload() {
            vm.refreshState()
            await { !state().isLoading && !state().isRefreshing }
        }
        await { !state().isLoading }
        val noVle = "An approved linked VLE ID is required before buying PAN coupons."
        // Before registering and while the VLE is still pending, the same message blocks the
        // purchase; only approval lifts it.
        assertEquals(noVle, open("2"))
        runBlocking {
            val form = VleFormInput("Asha", "9876543210", "asha.traders@example.com", "Shop", "Delhi", "DL", "110001", "234567890123", "ABCDE1234F")
            app.pan.submitVleRegistration(form, 29_900).data()
        }
        reload()
        assertEquals(noVle, open("2"))
        backend.state.edit { vles.single().approval = "APPROVED" }
        reload()

        val bounds = "Enter a valid coupon quantity between 1 and 1000."
        listOf("0", "1001", "", "12a345").forEach { assertEquals(bounds, open(it)) }
        // The field drops the letter and keeps at most four digits, so "12a345" becomes "1234".
        assertEquals("1234", state().quantityInput)
        assertEquals(null, open("1000"))
        // 1000 coupons × 10,700 paise = 10,700,000, and the suggested top-up is that total less
        // the 470,100 balance.
        assertEquals(10_700_000L - 470_100L, vm.suggestedTopupPaise())
        assertEquals(null, open("44"))
        // 44 × 10,700 = 470,800, which is 700 over the 470,100 balance. The suggestion is raised
        // to the 10,000 gateway minimum.
        assertEquals(700L to 10_000L, state().shortfallPaise to vm.suggestedTopupPaise())
    }
}
