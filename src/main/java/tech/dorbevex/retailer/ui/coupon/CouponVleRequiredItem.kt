/*
 * Draws the VLE-required warning for the coupon purchase screen as a full-width card. It has a
 * bold title from string resources, then a body that depends on whether the account state has an
 * own VLE linked, then a button. The button's click goes straight to the caller's onOpenVle. No
 * state is changed here: the card only reads the UI state and reports the button click.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.ui.theme.statusWarning
import tech.dorbevex.retailer.core.ui.theme.statusWarningContainer

/**
 * Taking State rather than a plain value means accountVle is read inside this composable, so only
 * this item recomposes when the linked VLE or its approval changes.
 */
@Composable
internal fun CouponVleRequiredItem(state: State<CouponPurchaseUiState>, onOpenVle: () -> Unit) {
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
                stringResource(R.string.coupon_vle_required_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = statusWarning,
            )
            // Show the linked VLE's approval status, or the generic notice when none is linked
            Text(
                state.value.accountVle.ownVle?.let {
                    "Linked VLE ${it.id} is currently ${it.approval}."
                } ?: stringResource(R.string.coupon_vle_required_body),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The button only invokes onOpenVle and does no navigation itself. Its label is a
            // literal, unlike the title and fallback body, which come from string resources.
            OutlinedButton(
                onClick = onOpenVle,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Open Account & VLE") }
        }
    }
}
