/*
 * Renders the three password inputs of the change-password dialog as a controlled form. Each field
 * shows a value from ProfileUiState and reports edits through onPasswordFieldsChanged, naming only
 * the field that changed. The view model therefore owns the text, and a field changes on screen
 * only after the new state is emitted and recomposed. An error line appears below the fields when
 * the state carries a non-blank message.
 */
package tech.dorbevex.retailer.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R

/** Fields of the change-password dialog with an optional error line. */
@Composable
internal fun ProfileScreenPasswordForm(
    viewModel: ProfileViewModel,
    state: State<ProfileUiState>,
) {
    // The 10dp gap is placed only between children, so the error line adds spacing only when
    // it is shown.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Masked with PasswordVisualTransformation and shown with the password keyboard;
        // singleLine stops Enter from inserting a line break.
        OutlinedTextField(
            value = state.value.currentPassword,
            onValueChange = { v -> viewModel.onPasswordFieldsChanged(current = v) },
            label = { Text(stringResource(R.string.current_password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        // Passes only the next argument, leaving the other parameters of
        // onPasswordFieldsChanged at their defaults.
        OutlinedTextField(
            value = state.value.newPassword,
            onValueChange = { v -> viewModel.onPasswordFieldsChanged(next = v) },
            label = { Text(stringResource(R.string.new_password_hint)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.value.confirmPassword,
            onValueChange = { v -> viewModel.onPasswordFieldsChanged(confirm = v) },
            label = { Text(stringResource(R.string.confirm_new_password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        // Null, empty and whitespace-only messages are all skipped, so an error of " " draws
        // nothing and leaves no gap. A real message is drawn in the theme's error colour at
        // bodySmall size.
        state.value.errorMessage?.takeIf { it.isNotBlank() }?.let { err ->
            Text(err, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}
