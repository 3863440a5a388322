/*
 * Defines the fixed set of bottom navigation tabs. Each tab pairs a route base with a label string
 * resource, a filled icon for the selected state and an outlined icon otherwise.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Assessment
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.ui.graphics.vector.ImageVector
import tech.dorbevex.retailer.R

/**
 * Each routeBase matches a Routes constant. DASHBOARD, REPORTS and PROFILE match exactly, while
 * ORDERS matches only up to its '?kind=' query, so the full orders route carries a kind argument
 * that routeBase leaves out.
 */
enum class BottomNavTab(
    val routeBase: String,
    @StringRes val labelRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
) {
    HOME("dashboard", R.string.nav_home, Icons.Filled.Home, Icons.Outlined.Home),
    REPORTS("reports", R.string.nav_reports, Icons.Filled.Assessment, Icons.Outlined.Assessment),
    ORDERS("orders", R.string.nav_orders, Icons.AutoMirrored.Filled.ReceiptLong, Icons.AutoMirrored.Outlined.ReceiptLong),
    PROFILE("profile", R.string.nav_profile, Icons.Filled.Person, Icons.Outlined.Person),
}
