/*
 * Shows the current status banner message from CashfreeUiState in on-secondary-container colour.
 * Because it reads State.value during composition, it recomposes whenever the state changes.
 */
package tech.dorbevex.retailer.ui.wallet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.StatusBannerText(stateDelegate: State<CashfreeUiState>) {
    // A null banner becomes an empty string, so the Text is still composed with its 14dp padding.
    val statusBanner = stateDelegate.value.statusBanner
    Text(
        text = statusBanner.orEmpty(),
        modifier = Modifier.padding(14.dp),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.bodyMedium
    )
}
