/*
 * RechargeViewModel against the backend stand-in: the form is checked in order (operator, enabled,
 * number, amount within the configured bounds) before any quote; a quote beyond the balance gives
 * the shortfall and a top-up suggestion of at least the gateway minimum; consent gates the
 * submit; returning from a top-up re-quotes.
 */
package tech.dorbevex.retailer.ui.recharge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import tech.dorbevex.retailer.testing.StandInTest

/**
 * start signs in, builds the view model for the MOBILE form and waits for loading to end. quote
 * sets the number and amount, asks for a quote, waits and returns the error message. The tests
 * share vm through lateinit, and state reads the current value on each use, so it must only be
 * read after start.
 */
class RechargeViewModelTest : StandInTest() {
    private lateinit var vm: RechargeViewModel
    private val state get() = vm.uiState.value

    private fun start() {
        signIn()
        vm = RechargeViewModel(app.retailer, app.recharge)
        vm.initialize("MOBILE")
        await { !state.isLoading }
    }

    /**
     * Returns null when the quote succeeded.
     */
    private fun quote(number: String, amount: String): String? {
        vm.onSubscriberNumberChanged(number)
        vm.onAmountChanged(amount)
        vm.reviewQuote()
        await { !state.isQuoting }
        return state.errorMessage
    }

    @Test
    fun formIsCheckedInOrderBeforeAQuote() {
        start()
        vm.selectOperator("TATAPLAY")
        // The operator check comes first, so even "123" and "1" get the operator message.
        assertEquals("Please select an operator.", quote("123", "1"))
        vm.selectOperator("VI")
        assertEquals("Vi is temporarily unavailable.", quote("123", "1"))
        vm.selectOperator("JIO")
        // Ten digits starting with 5 are still refused.
        assertEquals("Enter a valid 10-digit Indian mobile number.", quote("5876543210", "1"))
        val bounds = "Amount must be between ₹10 and ₹10000."
        // The two values just outside ₹10 to ₹10000, an exponent form and an empty amount all get
        // the same bounds message.
        listOf("9.99", "10000.01", "1e3", "").forEach { assertEquals(bounds, quote("9876543210", it)) }
        // A number written with separators and extra digits is accepted; the quote carries
        // 9876543210, and ₹10 less 15 paise discount gives 985.
        assertEquals(null, quote("98-765 43210 99", "10"))
        assertEquals("9876543210" to 985L, state.quote!!.number to state.quote!!.total)
    }

    @Test
    fun shortQuoteSuggestsATopUpAndIsRequotedOnReturn() {
        backend.state.edit { account.walletBalance = 5_000 }
        start()
        // ₹60 quotes 5,910 paise against 5,000, a shortfall of 910; the suggestion is raised to
        // the 10,000 minimum.
        quote("9876543210", "60")
        assertEquals(910L to 10_000L, state.shortfallPaise to vm.suggestedTopupPaise())
        // ₹199 quotes 19,602, a shortfall of 14,602, which is above the minimum, so the suggestion
        // equals it.
        quote("9876543210", "199")
        assertEquals(14_602L to 14_602L, state.shortfallPaise to vm.suggestedTopupPaise())

        vm.openConfirmDialog()
        // Without consent, confirming starts no submit.
        vm.onConsentChanged(false)
        vm.confirmAndSubmitRecharge()
        assertFalse(state.isSubmitting)
        vm.onConsentChanged(true)
        vm.confirmAndSubmitRecharge()
        await { !state.isSubmitting }
        assertEquals("Insufficient wallet balance: ₹196.02 needed, ₹50 available.", state.errorMessage)

        val before = state.quote!!
        backend.state.edit { account.walletBalance = 50_000 }
        // A wallet return asks for a fresh quote, which gets a new token and no shortfall now that
        // the balance is ₹500.
        vm.refreshState(silent = true, fromWalletReturn = true)
        await { state.quote != before }
        assertEquals("Wallet balance and quote refreshed. Review and confirm manually.", state.resumeNotice)
        assertNotEquals(before.quoteToken, state.quote!!.quoteToken)
        assertEquals(0L, state.shortfallPaise)
    }
}
