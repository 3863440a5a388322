/*
 * Shows a hint about the code prefix and how long a code stays valid, taking the minutes from the
 * OTP UI state.
 */
package tech.dorbevex.retailer.ui.otp

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.core.ui.theme.statusSuccess

@Composable
internal fun ExpiryHintText(state: State<ProfileOtpUiState>) {
    // Reading state.value here makes the hint recompose whenever expiryMinutesHint changes; the
    // success colour comes from the app theme rather than MaterialTheme.
    Text(
        text = "Prefix auto-applied: VERIFY- + 6 digits · Valid ${state.value.expiryMinutesHint} min",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = statusSuccess,
        style = MaterialTheme.typography.labelMedium,
    )
}
