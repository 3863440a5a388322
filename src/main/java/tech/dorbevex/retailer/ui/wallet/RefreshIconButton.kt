/*
 * Shows a refresh icon button that asks the given CashfreeViewModel to refresh its status when
 * tapped.
 */
package tech.dorbevex.retailer.ui.wallet

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun RefreshIconButton(viewModel: CashfreeViewModel) {
    // Keyed on viewModel, so the same click lambda survives recompositions and is rebuilt only
    // when a different view model is passed; it always calls refreshStatus with false.
    val onRefresh = remember(viewModel) { { viewModel.refreshStatus(false) } }
    IconButton(onClick = onRefresh) {
        Icon(Icons.Filled.Refresh, contentDescription = null)
    }
}
