/*
 * Shows the reports screen in the navigation graph, composing ReportsScreen with a Hilt view
 * model, the drawer opener and two navigation callbacks.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.ui.reports.ReportsScreen
import tech.dorbevex.retailer.ui.reports.ReportsViewModel

internal class ReportsDestination(
    private val openDrawer: () -> Unit,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val reportsViewModel: ReportsViewModel = hiltViewModel()
        val onOpenOrders = {
            // Open the orders list as a top-level destination
            navController.navigate(
                Routes.orders(null)
            ) {
                // This uses the same options as the dashboard's unfiltered orders link. Entries
                // above dashboard, reports included, are popped with their state saved, and any
                // saved orders stack is restored. launchSingleTop prevents a duplicate orders
                // entry.
                popUpTo("dashboard") { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        }
        ReportsScreen(
            viewModel = reportsViewModel,
            onOpenDrawer = openDrawer,
            onOpenOrders = onOpenOrders,
            onOpenLedger = { navController.navigate("wallet_ledger") },
        )
    }
}
