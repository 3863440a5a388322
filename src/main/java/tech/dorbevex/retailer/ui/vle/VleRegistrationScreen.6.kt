/*
 * Renders the review step of VLE registration as a Compose column. It reads everything from
 * VleRegistrationUiState and sends user actions back out, either to VleRegistrationViewModel
 * (consent, going back, submitting) or to the caller's onAddMoney callback for a wallet top-up.
 * Display-only values are worked out locally: a masked Aadhaar, a readable state label and a
 * fallback VLE ID. The shortfall, the preview result and the submit gate all come from state. The
 * isSubmitting flag decides the lower half: a progress card replaces the consent and navigation
 * controls while a submission is in flight.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.ui.theme.statusWarning
import tech.dorbevex.retailer.core.ui.theme.statusWarningContainer

/**
 * Review and confirm step: lists the entered details, offers a top-up when the
 * wallet is short of the registration fee, and holds the consent and submit controls.
 */
@Composable
private fun Step3ReviewAndConfirmSection(
    state: VleRegistrationUiState,
    viewModel: VleRegistrationViewModel,
    onAddMoney: (Long, Long, String) -> Unit
) {
    // A missing VLE rate is shown as a zero fee rather than failing, so formatRupees always gets a
    // number.
    val unitRate = state.config.rates.vle ?: 0L
    val shortfall = state.shortfallPaise
    // Only the last four digits are kept, so "123412341234" shows as two bullet groups then
    // "1234". Input shorter than four characters shows four bullets and no digits at all.
    val maskedAadhaar = if (state.aadhaar.length >= 4) {
        "\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 " + state.aadhaar.takeLast(4)
    } else {
        "\u2022\u2022\u2022\u2022"
    }
    // Each state row holds the code first and the display name second.
    val stateLabel = state.config.states
        .firstOrNull { it.firstOrNull() == state.stateCode }
        ?.let { row -> if (row.size >= 2) "${row[1]} (${row[0]})" else row[0] }
        ?: state.stateCode

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The notice is read into a local so that, once isNullOrBlank rules out null, Text can
        // take it as a non-null String.
        val resumeNotice = state.resumeNotice
        if (!resumeNotice.isNullOrBlank()) {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
            ) {
                Text(
                    resumeNotice,
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    stringResource(R.string.vle_confirm_title),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Before a preview result exists, the ID is built from the mobile number. For
                // example, mobile 9876543210 shows as "SB9876543210". Once a preview arrives, its
                // requestedVleId replaces this value.
                val requestedVleId = state.previewResult?.requestedVleId ?: ("SB" + state.registeredMobile)
                SummaryLine("Requested VLE ID", requestedVleId)
                SummaryLine("Registered Mobile", state.registeredMobile)
                SummaryLine("Registered Email", state.registeredEmail)
                SummaryLine("Applicant", state.fullName.trim())
                SummaryLine("Shop / Center", state.shopName.trim())
                // Trimmed location, the state label and the trimmed PIN are joined into one line.
                // For example, "Pune", "Maharashtra (MH)" and "411001" give "Pune, Maharashtra
                // (MH) - 411001". A state code with no matching row shows as the bare code.
                SummaryLine(
                    "Location / State",
                    state.location.trim() + ", " + stateLabel + " - " + state.pinCode.trim()
                )
                SummaryLine("PAN", state.pan.trim())
                SummaryLine("Aadhaar", maskedAadhaar)
                HorizontalDivider()
                // Fee and balance are only displayed here. The shortfall that drives the banner
                // and the submit gate is taken from state, not recomputed from these two values.
                SummaryLine("Registration Fee", MoneyFormatter.formatRupees(unitRate))
                SummaryLine("Wallet Balance", MoneyFormatter.formatRupees(state.walletBalance))
            }
        }

        // The top-up banner appears only for a positive shortfall, so zero or a negative value
        // hides it.
        if (shortfall > 0L) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = statusWarningContainer)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        stringResource(R.string.add_money_shortfall_banner, MoneyFormatter.formatRupees(shortfall)),
                        color = statusWarning,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The callback's three arguments are, in order: the view model's suggested
                    // top-up, the exact shortfall, and a fixed label naming what the money is for.
                    Button(
                        onClick = { onAddMoney(viewModel.suggestedTopupPaise(), shortfall, "VLE Registration") },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Add ${MoneyFormatter.formatRupees(shortfall)}")
                    }
                }
            }
        }

        // While submitting, the consent box, Back and Submit are all removed from the layout. This
        // means none of them can be pressed again until isSubmitting turns false.
        if (state.isSubmitting) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Text("Submitting registration\u2026")
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The box shows state.consentChecked, so a tap is visible only after
                // onConsentChanged updates the state.
                Checkbox(
                    checked = state.consentChecked,
                    onCheckedChange = viewModel::onConsentChanged
                )
                Text(
                    stringResource(R.string.vle_confirm_consent),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Text(
                stringResource(R.string.recharge_submit_note),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Weights of 1 and 2 give Back one third and Submit two thirds of the row width
                // left after the 10dp gap.
                OutlinedButton(
                    onClick = viewModel::goBackStep,
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp)
                ) {
                    Text("Back")
                }
                // Submitting needs consent, no wallet shortfall and a preview that allows it.
                Button(
                    onClick = viewModel::submitVleRegistration,
                    modifier = Modifier
                        .weight(2f)
                        .height(50.dp),
                    enabled = state.consentChecked && shortfall == 0L && state.previewResult?.canSubmit == true
                ) {
                    Text("Submit")
                }
            }
        }
    }
}
