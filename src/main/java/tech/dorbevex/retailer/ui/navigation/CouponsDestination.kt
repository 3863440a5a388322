/*
 * Shows the PAN coupon purchase screen and turns its callbacks into routes on the shared
 * NavHostController: VLE registration, coupon order history, the add-money top-up, order detail and
 * back. The view model comes from Hilt and is scoped to the back-stack entry.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.ui.coupon.CouponPurchaseScreen
import tech.dorbevex.retailer.ui.coupon.CouponPurchaseViewModel

internal class CouponsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val vm: CouponPurchaseViewModel = hiltViewModel()
        // Each navigate call pushes a new entry, so going back returns here.
        CouponPurchaseScreen(
        viewModel = vm,
        onOpenVle = { navController.navigate(Routes.VLE) },
        onOpenCouponOrders = { navController.navigate(Routes.orders(OrderKind.COUPON)) },
        onAddMoney = { amt, shortfall, label -> navController.navigate(Routes.cashfreeAddMoney(amt, shortfall, label)) },
        onOpenOrderDetail = { id -> navController.navigate(Routes.orderDetail(id)) },
        onBack = { navController.popBackStack() }
    )
    }
}
