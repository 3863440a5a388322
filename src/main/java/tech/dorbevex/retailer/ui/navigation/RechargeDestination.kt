/*
 * Shows the recharge screen for the back-stack entry being displayed and turns each of its
 * callbacks into a move on the shared NavHostController. The screen can open recharge order
 * history, an order's detail, the add-money flow or go back. The view model comes from Hilt and is
 * scoped to the entry.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.ui.recharge.RechargeScreen
import tech.dorbevex.retailer.ui.recharge.RechargeViewModel

/**
 * The recharge composable for the `category` argument of the back-stack entry,
 * falling back to MOBILE when the argument is missing.
 */
internal class RechargeDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Any non-null argument is passed through unchanged, even one the screen may not know.
        val category = entry.arguments?.getString("category") ?: "MOBILE"
        val vm: RechargeViewModel = hiltViewModel()
        // Each navigate call pushes a new entry, so going back returns here.
        RechargeScreen(
        initialCategory = category,
        viewModel = vm,
        onOpenRechargeOrders = { navController.navigate(Routes.orders(OrderKind.RECHARGE)) },
        onAddMoney = { amt, target, label -> navController.navigate(Routes.cashfreeAddMoney(amt, target, label)) },
        onOpenOrderDetail = { id -> navController.navigate(Routes.orderDetail(id)) },
        onBack = { navController.popBackStack() }
    )
    }
}
