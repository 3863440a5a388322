/*
 * Picks the button text from isLoadingMore, so the label redraws when loading starts or ends.
 */
package tech.dorbevex.retailer.ui.reports

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label content for the "Load Older Records" button.
 */
@Composable
fun RowScope.LoadMoreLabel(
    isLoadingMore: Boolean,
) {
    Text(
        if (isLoadingMore) {
            "Loading older records…"
        } else {
            "Load Older Records"
        },
    )
}
