/*
 * Renders the OTP screen's status message as body text inside a Column, reading it from the shared
 * UI state.
 */
package tech.dorbevex.retailer.ui.otp

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.StatusMessageText(state: State<ProfileOtpUiState>) {
    // A null message shows as empty text, so the padded slot stays in place instead of vanishing.
    Text(
        text = state.value.statusMessage ?: "",
        modifier = Modifier.padding(12.dp),
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        style = MaterialTheme.typography.bodyMedium,
    )
}
