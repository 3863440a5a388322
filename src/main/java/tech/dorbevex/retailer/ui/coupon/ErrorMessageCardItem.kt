/*
 * Renders the state's error message as body text inside a card that uses the theme's
 * error-container background and on-error-container text colors.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ErrorMessageCardItem(
    private val stateDelegate: State<CouponPurchaseUiState>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // With no width modifier, the card sizes to its text rather than filling the row.
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.errorContainer,
            ),
        ) {
            Text(
                stateDelegate.value.errorMessage.orEmpty(),
                modifier = Modifier.padding(14.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
