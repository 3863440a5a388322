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
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.ui.reports.ReportsScreen
import tech.dorbevex.retailer.ui.reports.ReportsViewModel

internal class ReportsDestination(
    private val openDrawer: () -> Unit,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val reportsViewModel: ReportsViewModel = hiltViewModel()
        val openDrawer1 = this.openDrawer
        val onOpenOrders1 = {
            // Open the orders list as a top-level destination
            navController.navigate(
                Routes.orders(null as OrderKind?)
            ) {
                // This uses the same options as the dashboard's unfiltered orders link. Entries
                // above dashboard, reports included, are popped with their state saved, and any
                // saved orders stack is restored. launchSingleTop prevents a duplicate orders
                // entry.
                popUpTo("dashboard") { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
            Unit
        }
        ReportsScreen(
            viewModel = reportsViewModel,
            onOpenDrawer = openDrawer1,
            onOpenOrders = onOpenOrders1,
            onOpenLedger = { navController.navigate("wallet_ledger") },
        )
    }
}
