/*
 * Renders one card in the reports list that splits completed, success-only order volume by service
 * type, then shows the total, the commission and the amounts kept out of that total. Every figure
 * comes from one HonestReportsSummary: counts go into the row labels, and paise amounts go through
 * MoneyFormatter.formatRupees. The card holds no state of its own, so it redraws whenever a new
 * summary is passed in.
 */
package tech.dorbevex.retailer.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.core.model.MoneyFormatter

/**
 * Completed Service Orders (SUCCESS Only) breakdown card shown as an item
 * of the reports list.
 */
@Composable
fun LazyItemScope.CompletedSummaryItem(summary: HonestReportsSummary) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "Completed Service Orders (SUCCESS Only)",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // Each service row puts the count into the label and the paise volume on the right, so
            // a count of 3 reads "Mobile & DTH (3)".
            ReportRow(
                "Mobile & DTH (${summary.rechargeCompletedCount})",
                MoneyFormatter.formatRupees(summary.rechargeCompletedVolumePaise),
            )
            ReportRow(
                "VLE Registration (${summary.vleCompletedCount})",
                MoneyFormatter.formatRupees(summary.vleCompletedVolumePaise),
            )
            ReportRow(
                "PAN Coupons (${summary.couponCompletedCount})",
                MoneyFormatter.formatRupees(summary.couponCompletedVolumePaise),
            )
            HorizontalDivider()
            // The total is read directly from successCompletedVolumePaise rather than added up
            // from the three service rows above it.
            ReportRow(
                "Completed Volume",
                MoneyFormatter.formatRupees(summary.successCompletedVolumePaise),
                true,
            )
            ReportRow(
                "Verified Commission / Margin",
                if (summary.verifiedCommissionPaise > 0) {
                    MoneyFormatter.formatRupees(summary.verifiedCommissionPaise)
                } else {
                    "None reported"
                },
            )
            HorizontalDivider()
            // These two rows sit below the second divider because their amounts are not part of
            // the completed volume shown above.
            ReportRow(
                "Pending / Reserved (Excluded Above)",
                MoneyFormatter.formatRupees(summary.pendingReservedPaise),
            )
            ReportRow(
                "Refunded Orders (${summary.refundedCount})",
                MoneyFormatter.formatRupees(summary.refundedVolumePaise),
            )
        }
    }
}
