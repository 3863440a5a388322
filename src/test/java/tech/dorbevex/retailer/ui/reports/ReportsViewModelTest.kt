/*
 * ReportsViewModel against the backend stand-in: the summary's counts and sums over real orders
 * and ledger entries (a recharge, a refunded and a pending VLE registration, a paid top-up).
 */
package tech.dorbevex.retailer.ui.reports

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.dorbevex.retailer.data.repository.VleFormInput
import tech.dorbevex.retailer.testing.StandInTest
import tech.dorbevex.retailer.testing.data

/**
 * Builds history through the app's own repositories, then constructs ReportsViewModel, which
 * starts loading by itself; the test waits for its summary.
 */
class ReportsViewModelTest : StandInTest() {
    @Test
    fun summarySumsOrdersAndLedger() {
        signIn()
        runBlocking {
            // A ₹199 quote totals 19,602 paise, and the 298 paise difference is counted as
            // commission.
            val quote = app.recharge.getQuote("JIO", "9123456780", 19_900).data().quote
            app.recharge.submitRecharge(quote).data()
            val form = VleFormInput("Asha", "9876543210", "asha.traders@example.com", "Shop", "Delhi", "DL", "110001", "234567890123", "ABCDE1234F")
            app.pan.submitVleRegistration(form, 29_900).data()
            // Rejected before the second registration, so the first one is refunded once the
            // backend settles it, and the second stays pending.
            backend.state.edit { vles.single().approval = "REJECTED" }
            app.pan.submitVleRegistration(form, 29_900).data()
            val topup = app.wallet.createOrReuseCashfreeTopup(20_000).data()
            backend.state.paidGatewayOrders += topup.id
            app.wallet.verifyCashfreeTopup(topup.id).data()
        }
        val vm = ReportsViewModel(app.retailer, app.wallet)
        await { vm.uiState.value.summary != null }

        val s = vm.uiState.value.summary!!
        // Five ledger entries: the recharge debit, two VLE reserves, the refund and the top-up.
        assertEquals(listOf(3, 5, 1, 1, 1, 0, 1, 0, 0), listOf(s.totalOrdersLoaded, s.totalLedgerLoaded, s.successCount, s.pendingCount, s.refundedCount, s.failedUnrefundedCount, s.rechargeCompletedCount, s.vleCompletedCount, s.couponCompletedCount))
        // Debits are 19,602 plus 29,900 twice, 79,402 in all; the balance of 470,498 is 500,000
        // less 79,402 plus 29,900 refunded and 20,000 topped up.
        assertEquals(
            listOf(19_602L, 29_900L, 29_900L, 19_602L, 298L, 20_000L, 0L, 29_900L, 79_402L, 470_498L),
            listOf(s.successCompletedVolumePaise, s.pendingReservedPaise, s.refundedVolumePaise, s.rechargeCompletedVolumePaise, s.verifiedCommissionPaise, s.walletTopupsPaise, s.otherCreditsPaise, s.ledgerRefundsPaise, s.ledgerDebitsPaise, s.walletBalancePaise),
        )
        assertEquals(false, s.isPartialSummary)
    }
}
