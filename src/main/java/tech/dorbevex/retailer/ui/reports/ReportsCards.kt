/*
 * The Reports list cards that no other file holds: the hero card with the completed volume and the
 * order outcome counts, the coverage card telling how many records the figures rest on, the
 * partial-window card that loads older records, and the safety card linking to the full order
 * history and wallet ledger. Each reads one HonestReportsSummary or plain flags and holds no state.
 */
package tech.dorbevex.retailer.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.ui.theme.brandHeaderNavy
import tech.dorbevex.retailer.core.ui.theme.brandPrimary
import tech.dorbevex.retailer.core.ui.theme.brandPrimaryContainer
import tech.dorbevex.retailer.core.ui.theme.statusSuccess
import tech.dorbevex.retailer.core.ui.theme.statusWarning
import tech.dorbevex.retailer.core.ui.theme.statusWarningContainer

/**
 * Completed (SUCCESS only) volume in large type, then one metric box per order outcome.
 */
@Composable
internal fun ReportsHeroCard(summary: HonestReportsSummary) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = brandPrimaryContainer),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Completed Volume", style = MaterialTheme.typography.labelLarge, color = brandHeaderNavy)
            Text(
                MoneyFormatter.formatRupees(summary.successCompletedVolumePaise),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = brandHeaderNavy,
            )
            Text(
                "From ${summary.totalOrdersLoaded} loaded orders",
                style = MaterialTheme.typography.bodySmall,
                color = brandHeaderNavy,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReportMetricBox("Success", summary.successCount.toString(), statusSuccess, Modifier.weight(1f))
                ReportMetricBox("Pending", summary.pendingCount.toString(), statusWarning, Modifier.weight(1f))
                ReportMetricBox("Refunded", summary.refundedCount.toString(), brandPrimary, Modifier.weight(1f))
                ReportMetricBox(
                    "Failed",
                    summary.failedUnrefundedCount.toString(),
                    MaterialTheme.colorScheme.error,
                    Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * How many orders and ledger entries the figures rest on, and whether older ones remain.
 */
@Composable
internal fun CoverageCard(summary: HonestReportsSummary) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "Data Coverage",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            ReportRow(
                "Orders Loaded",
                "${summary.totalOrdersLoaded}" + if (summary.isPartialOrders) " (partial)" else " (complete)",
            )
            ReportRow(
                "Ledger Entries Loaded",
                "${summary.totalLedgerLoaded}" + if (summary.isPartialLedger) " (partial)" else " (complete)",
            )
            Text(
                "Figures are computed on this device from the loaded records only.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Shown while older records remain; the button appends the next pages and stays disabled while a
 * load is running.
 */
@Composable
internal fun PartialWindowCard(
    onShowMore: () -> Unit,
    isLoadingMore: Boolean,
    isOffline: Boolean,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = statusWarningContainer),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "Partial Window",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = statusWarning,
            )
            Text(
                "Older orders or ledger entries are not loaded yet, so these figures cover recent records only.",
                style = MaterialTheme.typography.bodyMedium,
                color = statusWarning,
            )
            if (isOffline) {
                Text(
                    stringResource(R.string.state_offline),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            OutlinedButton(
                onClick = onShowMore,
                enabled = !isLoadingMore,
                modifier = Modifier.fillMaxWidth(),
            ) {
                LoadMoreLabel(isLoadingMore = isLoadingMore)
            }
        }
    }
}

/**
 * Points to the full order history and wallet ledger for exact records.
 */
@Composable
internal fun ReportsSafetyCard(
    onOpenOrders: () -> Unit,
    onOpenLedger: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "Check the Full Records",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "For the exact state of an order or a wallet movement, open the order history or the ledger.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onOpenOrders, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.orders_history_action))
                }
                OutlinedButton(onClick = onOpenLedger, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.view_ledger))
                }
            }
        }
    }
}
