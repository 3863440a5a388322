/*
 * Lays out the coupon details block: the approved VLE ID, the coupon unit rate formatted in
 * rupees, and an optional commission note. The note's value comes from the server config held in
 * the shared UI state. The VLE ID and rate are passed in separately, while the commission is read
 * from state.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.core.model.MoneyFormatter

/**
 * Declared as a ColumnScope extension, so it can only be called inside a Column. It then adds its
 * own padded, nested Column with 10 dp gaps between rows.
 */
@Composable
internal fun ColumnScope.CouponDetailsContent(
    state: State<CouponPurchaseUiState>,
    approvedVleId: String,
    unitRate: Long?,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CouponLine("Approved VLE ID", approvedVleId)
        // A null unitRate is shown as the literal N/A. Any other value, zero included, goes
        // through MoneyFormatter.formatRupees.
        CouponLine("Coupon Unit Rate", unitRate?.let { MoneyFormatter.formatRupees(it) } ?: "N/A")
        // The commission note is only shown when the server has a coupon commission configured
        val commission = state.value.config.commissionRates.coupon
        // A zero or negative coupon commission hides the note entirely. Any positive value is
        // formatted with the same rupee formatter as the unit rate.
        if (commission > 0) {
            Text(
                "Server commission rule configured (${MoneyFormatter.formatRupees(commission)} / order). Final debit is verified server-side.",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
