/*
 * VLE registration and its approval check (MainActivity against the backend stand-in): the seed
 * account has its mobile and email verified, so the three steps register a VLE, debit the fee and
 * open the new order; step 2 refuses a bad Aadhaar or PAN; a linked VLE's card asks the backend
 * for its approval.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.dorbevex.retailer.core.model.VleSubmitRequest
import tech.dorbevex.retailer.testing.AppTest
import tech.dorbevex.stubs.backend.submitVle

class VleRegistrationTest : AppTest() {
    private fun openVleScreen() {
        signIn()
        click("VLE Registration")
    }

    /** Step 2 filled with valid details, apart from what [aadhaar] and [pan] say. */
    private fun fillStep2(aadhaar: String = "234567890123", pan: String = "ABCDE1234F") {
        waitForText("Step 2 of 3")
        type("Shop / Center Name", "Asha Digital Seva")
        type("Location", "Pune")
        type("PIN Code", "411001")
        type("Aadhaar Number", aadhaar)
        type("PAN Number", pan)
        click("Review & Confirm")
    }

    /** Waits for [text] in the screen's list, scrolling it into view (the error card sits last). */
    private fun waitForListed(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.any { i ->
            runCatching { compose.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(hasText(text, substring = true)) }.isSuccess
        }
    }

    @Test
    fun threeStepsRegisterVleDebitFeeAndOpenOrder() {
        val before = backend.state.account.walletBalance
        openVleScreen()
        waitForText("Step 1 of 3")
        click("Next: Applicant & KYC Details")
        fillStep2()
        waitForText("Step 3 of 3")
        waitForText("•••• •••• 0123")
        click("Submit")

        waitForText("VLE registration SB9876543210 submitted; awaiting approval.")
        backend.state.edit {
            assertEquals(before - 29900, account.walletBalance)
            assertEquals("SB9876543210", vles.single().id)
            assertEquals("ABCDE1234F", vles.single().pan)
        }
    }

    @Test
    fun step2RefusesBadAadhaarOrPan() {
        openVleScreen()
        click("Next: Applicant & KYC Details")
        fillStep2(aadhaar = "134567890123")
        waitForListed("Enter a valid 12-digit Aadhaar number.")
        type("Aadhaar Number", "234567890123")
        type("PAN Number", "ABCD12345F")
        click("Review & Confirm")
        waitForListed("Enter a valid 10-character PAN number.")
        waitForListed("Step 2 of 3")
        assertTrue(backend.state.edit { vles.isEmpty() && orders.isEmpty() })
    }

    @Test
    fun linkedVleApprovalCheckShowsBackendState() {
        backend.state.edit {
            submitVle(
                VleSubmitRequest(
                    "Asha Traders", account.mobile, account.email, "Asha Digital Seva", "Pune", "MH",
                    "411001", "234567890123", "ABCDE1234F", quotedUnitPrice = 29900, idempotencyKey = "vle_seed",
                ),
            )
        }
        openVleScreen()
        waitForText("My VLE Account")
        click("Check Approval")
        waitForText("VLE ID SB9876543210 is awaiting approval.")

        backend.state.edit { vles.single().approval = "APPROVED" }
        click("Check Approval")
        waitForText("VLE ID SB9876543210 is approved and active.")
        waitForText("APPROVED")
    }
}
