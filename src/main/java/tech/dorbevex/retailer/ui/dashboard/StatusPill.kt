/*
 * A small rounded label for an order, top-up, approval or verification status, coloured by
 * whether the status is done, still pending or failed.
 */
package tech.dorbevex.retailer.ui.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.core.ui.theme.statusSuccess
import tech.dorbevex.retailer.core.ui.theme.statusSuccessContainer
import tech.dorbevex.retailer.core.ui.theme.statusWarning
import tech.dorbevex.retailer.core.ui.theme.statusWarningContainer

/**
 * Status text is trimmed and upper-cased before matching, so " approved" and "Approved" both get
 * success colours; any status not in the two lists, including an empty one, gets warning colours.
 */
@Composable
fun StatusPill(status: String) {
    // The same normalized text is both matched and shown, with underscores turned into spaces:
    // "pending_review" is shown as "PENDING REVIEW".
    val normalized = status.trim().uppercase()
    val (container, content) = when (normalized) {
        "SUCCESS", "CREDITED", "VERIFIED", "APPROVED" -> statusSuccessContainer to statusSuccess
        "FAILED", "REJECTED", "CANCELLED", "EXPIRED" ->
            MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer
        else -> statusWarningContainer to statusWarning
    }
    // RoundedCornerShape(50) rounds each corner by 50 percent, so the pill has fully round ends at
    // any width.
    Surface(color = container, shape = RoundedCornerShape(50)) {
        Text(
            normalized.replace('_', ' '),
            color = content,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }
}
