/*
 * Shows the orders list for the back-stack entry being displayed. The `kind` argument (default
 * ALL, which maps to no filter) becomes the screen's initial filter; tapping an order pushes its
 * detail on top, and the menu button opens the drawer the caller owns. The view model comes from
 * Hilt and is scoped to the entry.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.ui.orders.OrdersScreen
import tech.dorbevex.retailer.ui.orders.OrdersViewModel

internal class OrdersDestination(
    private val navController: NavHostController,
    private val openDrawer: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // "ALL", blank or an unknown value gives null, the unfiltered list.
        val kind = OrderKind.fromApi(entry.arguments?.getString("kind") ?: "ALL")
        val vm: OrdersViewModel = hiltViewModel()
        OrdersScreen(
            initialKind = kind,
            viewModel = vm,
            onOpenOrder = { id -> navController.navigate(Routes.orderDetail(id)) },
            onOpenDrawer = openDrawer,
        )
    }
}
