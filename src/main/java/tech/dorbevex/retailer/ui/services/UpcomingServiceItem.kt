/*
 * Immutable value pairing a title and subtitle text with a vector icon.
 */
package tech.dorbevex.retailer.ui.services

import androidx.compose.ui.graphics.vector.ImageVector

data class UpcomingServiceItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
)
