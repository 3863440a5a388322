/*
 * Wraps AllServicesScreen as a navigation destination. Each of the screen's button callbacks
 * becomes a navigate or pop call on the shared NavHostController, so the screen never touches
 * navigation itself.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.ui.services.AllServicesScreen

class AllServicesDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each callback is remembered with navController as its key. The same lambda instances
        // therefore reach AllServicesScreen across recompositions until the controller changes.
        val onMobileRecharge = remember(navController) { { navController.navigate(Routes.recharge("MOBILE")) } }
        val onDthRecharge = remember(navController) { { navController.navigate(Routes.recharge("DTH")) } }
        val onVle = remember(navController) { { navController.navigate("vle") } }
        val onCoupons = remember(navController) { { navController.navigate("coupons") } }
        // popBackStack returns a Boolean, and the trailing Unit makes this lambda a () -> Unit
        // like the others.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }

        AllServicesScreen(
            onMobileRecharge = onMobileRecharge,
            onDthRecharge = onDthRecharge,
            onVle = onVle,
            onCoupons = onCoupons,
            onBack = onBack,
        )
    }
}
