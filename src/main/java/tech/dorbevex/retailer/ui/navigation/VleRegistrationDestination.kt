/*
 * Shows the VLE registration screen and turns its callbacks into routes on the shared
 * NavHostController: order detail, VLE order history, profile OTP verification, the add-money
 * top-up and back. The view model comes from Hilt and is scoped to the back-stack entry.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.ui.vle.VleRegistrationScreen
import tech.dorbevex.retailer.ui.vle.VleRegistrationViewModel

internal class VleRegistrationDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val vm: VleRegistrationViewModel = hiltViewModel()
        VleRegistrationScreen(
        viewModel = vm,
        onOpenOrderDetail = { id -> navController.navigate(Routes.orderDetail(id)) },
        onOpenVleOrders = { navController.navigate(Routes.orders(OrderKind.VLE)) },
        onVerifyContactOtp = { channel, target, allowEdit -> navController.navigate(Routes.profileOtp(channel, target, allowEdit)) },
        onAddMoney = { amt, shortfall, label -> navController.navigate(Routes.cashfreeAddMoney(amt, shortfall, label)) },
        onBack = { navController.popBackStack() }
    )
    }
}
