/*
 * Shows the resume notice from the shared coupon purchase UI state as a card with success-coloured
 * background and text. The text is read from the state each time the card recomposes.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.core.ui.theme.statusSuccess
import tech.dorbevex.retailer.core.ui.theme.statusSuccessContainer

@Composable
internal fun CouponResumeNoticeItem(state: State<CouponPurchaseUiState>) {
    Card(colors = CardDefaults.cardColors(containerColor = statusSuccessContainer)) {
        // A null resumeNotice becomes an empty string through orEmpty, so the card is still drawn,
        // with blank text, rather than skipped.
        Text(
            text = state.value.resumeNotice.orEmpty(),
            modifier = Modifier.padding(14.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = statusSuccess,
        )
    }
}
