/*
 * Renders the second step of a registration form: a card of read-only contact details, editable
 * applicant and KYC fields, and Back and confirm buttons. Every field shows a value read from
 * VleRegistrationUiState and passes each edit to a matching VleRegistrationViewModel handler. The
 * model updates the state, and recomposition then shows the new value, so the screen itself holds
 * no form state. The isPreviewing flag drives both buttons: while it is true, both are disabled
 * and the confirm button shows a spinner instead of its label.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R

/**
 * Composable that is private to this file, so only other code in this file can show this step.
 */
@Composable
private fun Step2ApplicantKycFormSection(state: VleRegistrationUiState, model: VleRegistrationViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
            ),
        ) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Auto-filled Verified Contacts", style = MaterialTheme.typography.labelMedium)
                // The ID line is built by putting "SB" in front of registeredMobile and then
                // repeating the bare number. For example, a mobile of 9000000001 shows "VLE ID:
                // SB9000000001 · 9000000001".
                Text(
                    text = "VLE ID: SB${state.registeredMobile} · ${state.registeredMobile}",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // Shown as plain text, so the user cannot edit the email on this step.
                Text(state.registeredEmail, style = MaterialTheme.typography.bodySmall)
            }
        }

        // This is a controlled field. Typed text appears only after onFullNameChanged updates
        // state.fullName, and the shop name and location fields below follow the same pattern.
        OutlinedTextField(
            value = state.fullName,
            onValueChange = model::onFullNameChanged,
            label = { Text(stringResource(R.string.vle_kyc_full_name)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        OutlinedTextField(
            value = state.shopName,
            onValueChange = model::onShopNameChanged,
            label = { Text(stringResource(R.string.vle_kyc_shop_name)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        OutlinedTextField(
            value = state.location,
            onValueChange = model::onLocationChanged,
            label = { Text(stringResource(R.string.vle_kyc_location)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // The options come from state.config.states, and the chosen entry is stored as stateCode
        // rather than as a display name.
        StateDropdownField(
            states = state.config.states,
            selected = state.stateCode,
            onSelectState = model::onStateSelected,
        )
        // KeyboardType.Number only sets which on-screen keyboard appears. The field itself does
        // not reject non-digit text, for example pasted letters.
        OutlinedTextField(
            value = state.pinCode,
            onValueChange = model::onPinCodeChanged,
            label = { Text(stringResource(R.string.vle_kyc_pin_code)) },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        OutlinedTextField(
            value = state.aadhaar,
            onValueChange = model::onAadhaarChanged,
            label = { Text(stringResource(R.string.vle_kyc_aadhaar_number)) },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        // KeyboardCapitalization.Characters only asks the keyboard for capital letters. It does
        // not change the case of text that reaches onPanChanged.
        OutlinedTextField(
            value = state.pan,
            onValueChange = model::onPanChanged,
            label = { Text(stringResource(R.string.vle_kyc_pan_number)) },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            singleLine = true,
        )

        // The weights 1 and 2 give Back one third of the row's width and the confirm button two
        // thirds.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Disabled during a preview, so the user cannot move back while proceedFromStep2 is
            // still working.
            OutlinedButton(
                onClick = model::goBackStep,
                enabled = !state.isPreviewing,
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
            ) {
                Text(stringResource(R.string.action_back))
            }
            // Disabling this button while isPreviewing is true keeps it from being tapped again
            // while a preview is already running.
            Button(
                onClick = model::proceedFromStep2,
                enabled = !state.isPreviewing,
                modifier = Modifier
                    .weight(2f)
                    .height(50.dp),
            ) {
                // The spinner replaces the label in place. The fixed 50.dp height keeps the button
                // the same size in both cases.
                if (state.isPreviewing) {
                    CircularProgressIndicator(strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.vle_review_confirm))
                }
            }
        }
    }
}
