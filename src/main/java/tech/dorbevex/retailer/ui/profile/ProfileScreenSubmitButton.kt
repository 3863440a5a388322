/*
 * Renders the confirm button of the change-password dialog. It reads isSavingPassword from the
 * shared ProfileUiState, so the button both disables itself and changes its label while a save is
 * in flight.
 */
package tech.dorbevex.retailer.ui.profile

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import tech.dorbevex.retailer.R

/** Confirm button of the change-password dialog; disabled while saving. */
@Composable
internal fun ProfileScreenSubmitButton(
    viewModel: ProfileViewModel,
    state: State<ProfileUiState>,
) {
    // Keyed on viewModel, so recomposition reuses the same bound reference and only rebuilds
    // it if the view model instance changes.
    val onSubmit = remember(viewModel) { viewModel::submitPasswordChange }
    Button(
        onClick = onSubmit,
        enabled = !state.value.isSavingPassword,
    ) {
        Text(
            if (state.value.isSavingPassword) {
                "Updating\u2026"
            } else {
                stringResource(R.string.save_password)
            },
        )
    }
}
