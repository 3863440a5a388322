/*
 * Renders the first step of the VLE registration flow as Compose UI, reading everything from one
 * VleRegistrationUiState snapshot and holding no state of its own. Taps on the mobile and email
 * buttons go out through onVerifyContactOtp as a channel tag ("MOBILE" or "EMAIL"), the contact
 * value and a boolean flag. The final button calls VleRegistrationViewModel.proceedFromStep1
 * directly. Because every label, pill and enabled flag is derived from the state, the section
 * updates when a new state is passed in.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.ui.dashboard.StatusPill

// Draws the first step's contact verification section: the registered mobile and email
// cards with their verify buttons, and the button that moves on to the next step.
@Composable
internal fun Step1ContactVerificationSection(
    state: VleRegistrationUiState,
    model: VleRegistrationViewModel,
    onVerifyContactOtp: (String, String, Boolean) -> Unit,
) {
    // The two contact cards and the next-step button are stacked with 12dp between them.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("Registered Mobile", style = MaterialTheme.typography.labelMedium)
                            Text(state.registeredMobile.ifBlank { "Not set" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                            // The ID hint shows only when the mobile string has exactly 10
                            // characters, so a blank or partly entered number shows no ID; for
                            // example "0123456789" yields "SB0123456789".
                            if (state.registeredMobile.length == 10) {
                                Text("VLE ID to register: SB${state.registeredMobile}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        // The pill shows only one of two texts, driven solely by the
                        // mobileVerified boolean.
                        StatusPill(if (state.mobileVerified) "VERIFIED" else "PENDING")
                    }
                    // While unverified, the flag passed is whether the mobile is blank: "" sends
                    // true and "0123456789" sends false.
                    if (!state.mobileVerified) {
                        Button(
                            onClick = { onVerifyContactOtp("MOBILE", state.registeredMobile, state.registeredMobile.isBlank()) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Send SMS OTP") }
                    } else {
                        // Once verified, the reset button always passes true, whatever the mobile
                        // value holds.
                        OutlinedButton(
                            onClick = { onVerifyContactOtp("MOBILE", state.registeredMobile, true) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Reset SMS OTP") }
                    }
                }
            }
            // The email card mirrors the mobile card but has no ID hint.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("Registered Email", style = MaterialTheme.typography.labelMedium)
                            Text(state.registeredEmail.ifBlank { "Not set" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        }
                        StatusPill(if (state.emailVerified) "VERIFIED" else "PENDING")
                    }
                    // The flag follows the same rule as for mobile: it is true for a blank email
                    // while unverified, and always true after verification.
                    if (!state.emailVerified) {
                        Button(
                            onClick = { onVerifyContactOtp("EMAIL", state.registeredEmail, state.registeredEmail.isBlank()) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Send Email OTP") }
                    } else {
                        OutlinedButton(
                            onClick = { onVerifyContactOtp("EMAIL", state.registeredEmail, true) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Reset Email OTP") }
                    }
                }
            }

            // All five conditions must hold to enable the button. For example, with both contacts
            // verified but config.rates.vle null, it stays disabled.
            Button(
                onClick = model::proceedFromStep1,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = state.mobileVerified && state.emailVerified && !state.isPreviewing && state.config.servicesAvailable && state.config.rates.vle != null,
            ) {
                // While previewing, the spinner replaces the label. The button is also disabled
                // then, so proceedFromStep1 cannot be triggered again until isPreviewing clears.
                if (state.isPreviewing) CircularProgressIndicator(strokeWidth = 2.dp)
                else Text("Next: Applicant & KYC Details")
            }
        }

}
