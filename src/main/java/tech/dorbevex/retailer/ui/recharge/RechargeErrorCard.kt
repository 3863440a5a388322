/*
 * Shows the current error message from the recharge UI state on a card in the theme's error
 * colors.
 */
package tech.dorbevex.retailer.ui.recharge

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

@Composable
internal fun LazyItemScope.RechargeErrorCard(
    state: State<RechargeUiState>,
) {
  Card(
      colors =
          CardDefaults.cardColors(
              containerColor = MaterialTheme.colorScheme.errorContainer,
          ),
  ) {
    // A null message falls back to empty text, so the card still renders but has no words in it.
    Text(
        text = state.value.errorMessage ?: "",
        modifier = Modifier.padding(14.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.bodyMedium,
    )
  }
}
