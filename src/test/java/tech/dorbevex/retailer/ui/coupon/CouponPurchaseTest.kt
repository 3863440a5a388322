/*
 * PAN coupon purchase (MainActivity against the backend stand-in): with an approved VLE a quantity
 * of coupons is bought at quantity times the rate and the order opens; without one the screen
 * asks for it and offers the VLE screen; a quantity outside 1..1000 is refused.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.dorbevex.retailer.core.model.VleSubmitRequest
import tech.dorbevex.retailer.testing.AppTest
import tech.dorbevex.stubs.backend.submitVle

class CouponPurchaseTest : AppTest() {
    /** Registers the seed account's VLE at the backend, approved by the back office or not. */
    private fun linkVle(approval: String) = backend.state.edit {
        submitVle(
            VleSubmitRequest(
                "Asha Traders", account.mobile, account.email, "Asha Digital Seva", "Pune", "MH",
                "411001", "234567890123", "ABCDE1234F", quotedUnitPrice = 29900, idempotencyKey = "vle_seed",
            ),
        )
        vles.single().approval = approval
    }

    private fun openCoupons() {
        signIn()
        click("PAN Coupons")
    }

    @Test
    fun approvedVleBuysCouponsAtQuantityTimesRate() {
        linkVle("APPROVED")
        val before = backend.state.account.walletBalance
        openCoupons()
        waitForText("SB9876543210")
        type("Quantity (1 to 1000)", "3")
        waitForText("Estimated Total: ₹321")
        click("Wallet sufficient: Submit")
        click("Pay ₹321")

        waitForText("3 PAN coupon(s) credited to VLE SB9876543210.")
        backend.state.edit {
            assertEquals(before - 3 * 10700, account.walletBalance)
            assertEquals(3, orders.last().item.quantity)
        }
    }

    @Test
    fun withoutApprovedVleAsksForOneAndOffersVleScreen() {
        linkVle("PENDING")
        openCoupons()
        waitForText("VLE ID Required")
        waitForText("Linked VLE SB9876543210 is currently PENDING.")
        click("Open Account & VLE")
        waitForText("My VLE Account")
    }

    @Test
    fun quantityOutsideOneToThousandIsRefused() {
        linkVle("APPROVED")
        openCoupons()
        val message = "Enter a valid coupon quantity between 1 and 1000."
        for (quantity in listOf("0", "1001")) {
            type("Quantity (1 to 1000)", quantity)
            waitForText(message)
            click("Wallet sufficient: Submit")
            compose.onAllNodesWithText("Confirm Coupon Purchase").assertCountEquals(0)
        }
        type("Quantity (1 to 1000)", "1000")
        compose.onAllNodesWithText(message).assertCountEquals(0)
        assertEquals(1, backend.state.edit { orders.size })
    }
}
