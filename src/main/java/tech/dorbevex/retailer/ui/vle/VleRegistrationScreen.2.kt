/*
 * Shows parts of the VLE registration screen: a card with the wallet balance and registration fee
 * side by side, plus the wallet's sync status below them. It also has a helper that asks the view
 * model to reload the screen state. The helper reads the state snapshot at call time, so it needs
 * the live State holder rather than a single value.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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

// Reloads the screen state; the wallet is refreshed too when step 3 shows a shortfall.
private fun reloadState(
    viewModel: VleRegistrationViewModel,
    state: State<VleRegistrationUiState>
) {
    // Both conditions are read from state.value when the call runs. For example, step 3 with
    // shortfallPaise 500 passes true, while step 3 with 0 passes false, and so does step 2 with
    // any shortfall.
    viewModel.loadState(true, state.value.currentStep == 3 && state.value.shortfallPaise > 0L)
}

/**
 * Stateless, since everything shown comes from its parameters; callers update it by passing new
 * values.
 */
@Composable
private fun WalletAndFeeCard(
    walletBalance: Long,
    vleFee: Long?,
    lastUpdatedLabel: String,
    isOffline: Boolean
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = stringResource(R.string.wallet_balance_label),
                        style = MaterialTheme.typography.labelMedium
                    )
                    Text(
                        text = MoneyFormatter.formatRupees(walletBalance),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
                // End alignment keeps the fee label and amount flush right, opposite the balance
                // column.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                    Text(
                        text = "Registration Fee",
                        style = MaterialTheme.typography.labelMedium
                    )
                    // A null fee shows "N/A" instead of a formatted amount.
                    Text(
                        text = vleFee?.let { MoneyFormatter.formatRupees(it) } ?: "N/A",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // Sits below the row, outside it, so the status line spans the card's full width under
            // both amounts.
            WalletSyncStatusText(
                isOffline = isOffline,
                lastUpdatedLabel = lastUpdatedLabel
            )
        }
    }
}
