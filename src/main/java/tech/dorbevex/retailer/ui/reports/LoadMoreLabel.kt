/*
 * Picks the button text from state.value.isLoadingMore. Reading the value here means the label
 * redraws when loading starts or ends.
 */
package tech.dorbevex.retailer.ui.reports

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Label content for the "Load Older Records" button.
 */
@Composable
fun RowScope.LoadMoreLabel(
    state: State<ReportsUiState>,
) {
    Text(
        if (state.value.isLoadingMore) {
            "Loading older records…"
        } else {
            "Load Older Records"
        },
    )
}
