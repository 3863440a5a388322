/*
 * Shows the current error message from CashfreeUiState in on-error-container colour. Because it
 * reads State.value during composition, it recomposes whenever the state changes.
 */
package tech.dorbevex.retailer.ui.wallet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.ErrorMessageText(stateDelegate: State<CashfreeUiState>) {
    // A null error becomes an empty string, so the Text is still composed with its 14dp padding.
    val errorMessage = stateDelegate.value.errorMessage
    Text(
        text = errorMessage.orEmpty(),
        modifier = Modifier.padding(14.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.bodyMedium
    )
}
