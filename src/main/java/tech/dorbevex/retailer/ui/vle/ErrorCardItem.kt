/*
 * Shows the UI state's error message as a list item inside a card tinted with the theme's error
 * container colours.
 */
package tech.dorbevex.retailer.ui.vle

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
internal fun LazyItemScope.ErrorCardItem(state: State<VleRegistrationUiState>) {
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) {
        // A null errorMessage becomes an empty string, so the card still draws, just without text.
        // Reading state.value recomposes the card when the message changes.
        Text(
            text = state.value.errorMessage.orEmpty(),
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
