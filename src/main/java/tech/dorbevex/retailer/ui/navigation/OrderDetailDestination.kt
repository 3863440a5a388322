/*
 * Shows one order's detail for the back-stack entry being displayed, reading the `orderId` path
 * argument (blank when missing, which the view model reports as an invalid order ID). Back pops
 * this entry. The view model comes from Hilt and is scoped to the entry.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.ui.orders.OrderDetailScreen
import tech.dorbevex.retailer.ui.orders.OrderDetailViewModel

internal class OrderDetailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val orderId = entry.arguments?.getString("orderId") ?: ""
        val vm: OrderDetailViewModel = hiltViewModel()
        OrderDetailScreen(
            orderId = orderId,
            viewModel = vm,
            onBack = { navController.popBackStack() },
        )
    }
}
