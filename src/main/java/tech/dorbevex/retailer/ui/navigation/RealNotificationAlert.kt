/*
 * Holds one alert's id, title and subtitle, plus the action run on tap.
 */
package tech.dorbevex.retailer.ui.navigation

data class RealNotificationAlert(
    val id: String,
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit
)
