/*
 * VleRegistrationViewModel against the backend stand-in: step 1 needs the verified mobile, then
 * the verified email, and no VLE or open registration on the account; step 2 checks the
 * applicant's fields in order and sends a user whose verification was lost back to step 1; once
 * the registration is submitted, step 1 is blocked by it.
 */
package tech.dorbevex.retailer.ui.vle

import org.junit.Assert.assertEquals
import org.junit.Test
import tech.dorbevex.retailer.testing.StandInTest

class VleRegistrationViewModelTest : StandInTest() {
    private lateinit var vm: VleRegistrationViewModel
    /**
     * A getter, so each read sees the current uiState value rather than a snapshot.
     */
    private val state get() = vm.uiState.value

    private fun reload() {
        vm.loadState()
        await { !state.isLoading && !state.isRefreshing }
    }

    private fun step(action: () -> Unit): String? {
        action()
        await { !state.isPreviewing && !state.isSubmitting }
        return state.errorMessage
    }

    @Test
    fun eachStepChecksItsRulesInOrder() {
        backend.state.edit { account.mobileVerified = false; account.emailVerified = false }
        signIn()
        vm = VleRegistrationViewModel(app.retailer, app.pan)
        // Only the initial load is awaited here, because refreshing starts with reload().
        await { !state.isLoading }
        assertEquals("Verify your registered mobile number with WhatsApp OTP first.", step(vm::proceedFromStep1))
        backend.state.edit { account.mobileVerified = true }
        reload()
        assertEquals("Verify your registered email address with Email OTP first.", step(vm::proceedFromStep1))
        backend.state.edit { account.emailVerified = true }
        reload()
        assertEquals(null, step(vm::proceedFromStep1))
        assertEquals(2, state.currentStep)
        // Each edit fixes the field that failed last time and breaks the next field in the list.
        // So every call to proceedFromStep2 reports the next rule in order. For example, "110 001"
        // passes the PIN check with a space in it, and the next failure is the Aadhaar number.
        listOf(
            { vm.onFullNameChanged(" ") } to "Enter applicant full name.",
            { vm.onFullNameChanged("Asha Devi") } to "Enter shop or center name.",
            { vm.onShopNameChanged("Asha Traders") } to "Enter city or location.",
            { vm.onLocationChanged("Delhi"); vm.onStateSelected("") } to "Select applicant state.",
            { vm.onStateSelected("DL"); vm.onPinCodeChanged("060001") } to "Enter a valid 6-digit PIN code.",
            { vm.onPinCodeChanged("110 001"); vm.onAadhaarChanged("134567890123") } to "Enter a valid 12-digit Aadhaar number.",
            { vm.onAadhaarChanged("2345 6789 0123"); vm.onPanChanged("abcd12345f") } to "Enter a valid 10-character PAN number.",
        ).forEach { (edit, message) -> assertEquals(message, step { edit(); vm.proceedFromStep2() }) }

        // This lowercase PAN with a space in it is accepted, because the proceedFromStep2 call at
        // the end of this sequence returns null.
        vm.onPanChanged("abcde 1234f")
        backend.state.edit { account.emailVerified = false }
        reload()
        assertEquals("Verify your registered mobile & email before continuing.", step(vm::proceedFromStep2))
        assertEquals(1, state.currentStep)
        backend.state.edit { account.emailVerified = true }
        reload()
        step(vm::proceedFromStep1)
        assertEquals(null, step(vm::proceedFromStep2))
        assertEquals(3, state.currentStep)

        assertEquals(null, step(vm::submitVleRegistration))
        // Submitting posts exactly one ledger entry: the VLE_DEBIT of -29,900.
        assertEquals(listOf("VLE_DEBIT" to -29_900L), backend.state.ledger.map { it.entry.kind to it.entry.amount })
        await { !state.isRefreshing }
        // Once submitted, the open registration blocks step 1, and step 1 reports the submission
        // message as its error.
        assertEquals("VLE registration SB9876543210 submitted; awaiting approval.", step(vm::proceedFromStep1))
    }
}
