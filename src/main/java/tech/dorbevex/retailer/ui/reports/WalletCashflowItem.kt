/*
 * Renders the wallet cashflow card of the reports list, keeping balance and ledger movements apart
 * from the revenue figures. It reads every amount from the same HonestReportsSummary and formats
 * each paise value with MoneyFormatter.formatRupees. The direction of each movement comes only
 * from the "+" or "-" text placed before the amount. The card holds no state.
 */
package tech.dorbevex.retailer.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.core.model.MoneyFormatter

/**
 * Wallet Cashflow card shown as an item of the reports list.
 */
@Composable
fun LazyItemScope.WalletCashflowItem(summary: HonestReportsSummary) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "Wallet Cashflow (Separated from Revenue)",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // The balance is the only row without a sign prefix, and it is one of the rows that
            // passes true to ReportRow.
            ReportRow(
                "Current Authoritative Balance",
                MoneyFormatter.formatRupees(summary.walletBalancePaise),
                true,
            )
            // The "+" is joined as text in front of the formatted amount, so the paise field
            // supplies only the size of the movement.
            ReportRow(
                "Cashfree Wallet Top-ups",
                "+${MoneyFormatter.formatRupees(summary.walletTopupsPaise)}",
            )
            ReportRow(
                "Other Credits",
                "+${MoneyFormatter.formatRupees(summary.otherCreditsPaise)}",
            )
            ReportRow(
                "Refund Credits",
                "+${MoneyFormatter.formatRupees(summary.ledgerRefundsPaise)}",
            )
            // Debits and reserves share one row, and its "-" prefix is likewise text placed before
            // the formatted value.
            ReportRow(
                "Order Debits / Reserves",
                "-${MoneyFormatter.formatRupees(summary.ledgerDebitsPaise)}",
            )
        }
    }
}
