/*
 * Renders the cancel button of the change-password dialog. It reads the same ProfileUiState as the
 * confirm button, so cancelling is blocked while isSavingPassword is true.
 */
package tech.dorbevex.retailer.ui.profile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import tech.dorbevex.retailer.R

/** Dismiss button of the change-password dialog; disabled while saving. */
@Composable
internal fun ProfileScreenDismissButton(
    viewModel: ProfileViewModel,
    state: State<ProfileUiState>,
) {
    // Remembered per view model so the onClick reference stays stable across recompositions
    // instead of being recreated each time.
    val onDismiss = remember(viewModel) { viewModel::dismissPasswordDialog }
    TextButton(
        onClick = onDismiss,
        enabled = !state.value.isSavingPassword,
    ) {
        Text(stringResource(R.string.cancel))
    }
}
