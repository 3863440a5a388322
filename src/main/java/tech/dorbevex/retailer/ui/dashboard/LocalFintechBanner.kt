/*
 * File-private display model for one banner: its text, colours, icon and the action run when it is
 * tapped.
 */
package tech.dorbevex.retailer.ui.dashboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class LocalFintechBanner(
    val tag: String,
    val title: String,
    val subtitle: String,
    val containerColor: Color,
    val tagColor: Color,
    val icon: ImageVector,
    val onClick: () -> Unit
)
