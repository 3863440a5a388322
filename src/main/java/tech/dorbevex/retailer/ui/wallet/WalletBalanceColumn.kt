/*
 * Renders the wallet balance block: a label, the balance formatted as rupees, and a sync-status
 * line, all read from a shared CashfreeUiState. Each value is read through State.value during
 * composition, so the column recomposes whenever a new state is published.
 */
package tech.dorbevex.retailer.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.ui.components.WalletSyncStatusText

@Composable
internal fun ColumnScope.WalletBalanceColumn(stateDelegate: State<CashfreeUiState>) {
    // Children stack from the start edge with 4dp gaps inside 16dp padding.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.wallet_balance_label),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        // The walletBalance value goes through MoneyFormatter.formatRupees before it is shown.
        Text(
            text = MoneyFormatter.formatRupees(stateDelegate.value.walletBalance),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        // Passes the offline flag and last-updated label through unchanged; how they are shown is
        // left to WalletSyncStatusText.
        WalletSyncStatusText(
            isOffline = stateDelegate.value.isOffline,
            lastUpdatedLabel = stateDelegate.value.lastUpdatedLabel
        )
    }
}
