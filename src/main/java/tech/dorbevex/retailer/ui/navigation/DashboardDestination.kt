/*
 * Shows the dashboard screen inside a navigation graph. Calling the class composes DashboardScreen
 * with a Hilt view model and a set of callbacks, each of which navigates to another route. While
 * the screen is on display, it copies each newly loaded non-null dashboard into a MutableState
 * owned by the caller, so the last loaded dashboard outlives this screen. Logout undoes this: it
 * clears that shared state and then goes to the login route with the back stack popped.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.ui.dashboard.DashboardScreen
import tech.dorbevex.retailer.ui.dashboard.DashboardUiState
import tech.dorbevex.retailer.ui.dashboard.DashboardViewModel

/**
 * The class keeps only what its creator passes in. The view model is obtained through
 * hiltViewModel() each time invoke is composed, so it belongs to the current ViewModelStoreOwner
 * and is not held here.
 */
internal class DashboardDestination(
    private val openDrawer: () -> Unit,
    private val openNotifications: () -> Unit,
    private val navController: NavHostController,
    private val cachedDashboard: MutableState<MobileDashboardDto?>,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val dashboardViewModel: DashboardViewModel = hiltViewModel()
        // collectAsState turns the view model's flow into Compose State, and reading its value
        // makes this function recompose on every new UI state.
        val uiState = dashboardViewModel.uiState.collectAsState()
        val dashboard =
            dashboardState(uiState).dashboard
        // Keep the shared cache in step with the latest loaded dashboard
        LaunchedEffect(dashboard) {
            val dashboard = dashboardState(uiState).dashboard
            if (dashboard != null) {
                cachedDashboard.value = dashboard
            }
        }
        val onAddMoney = {
            navController.navigate(Routes.cashfreeAddMoney())
        }
        val onWalletLedger = { navController.navigate("wallet_ledger") }
        val onAddOns = { navController.navigate("services") }
        val onRechargePrepaid =
            { navController.navigate(Routes.recharge("MOBILE")) }
        val onRechargeDth =
            { navController.navigate(Routes.recharge("DTH")) }
        val onVle = { navController.navigate("vle") }
        val onCoupons = { navController.navigate("coupons") }
        val onNewOrders = { kind: OrderKind? ->
            if (kind == null) {
                // Open the unfiltered orders list as a top-level destination
                navController.navigate(
                    Routes.orders(null)
                ) {
                    // This pops every entry above dashboard and saves their state. restoreState
                    // brings back a previously saved orders stack, and launchSingleTop stops a
                    // second orders entry from being added when one is already on top.
                    popUpTo("dashboard") { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            } else {
                // An order list filtered by kind is pushed as an ordinary entry on top of the
                // dashboard.
                navController.navigate(Routes.orders(kind))
            }
        }
        val onOpenOrder = { id: String ->
            navController.navigate(
                Routes.orderDetail(
                    id
                )
            )
        }
        DashboardScreen(
            dashboardViewModel = dashboardViewModel,
            onOpenDrawer = openDrawer,
            onOpenNotifications = openNotifications,
            onAddMoney = onAddMoney,
            onWalletLedger = onWalletLedger,
            onAddOns = onAddOns,
            onRechargePrepaid = onRechargePrepaid,
            onRechargeDth = onRechargeDth,
            onVle = onVle,
            onCoupons = onCoupons,
            onNewOrders = onNewOrders,
            onOpenOrder = onOpenOrder,
            onLogout = {
                logout(navController, cachedDashboard)
            },
        )
    }

    private fun logout(
        navController: NavHostController,
        cachedDashboard: MutableState<MobileDashboardDto?>
    ) {
        // cachedDashboard is shared with the creator of this destination, so setting it to null
        // drops the cached dashboard for every reader of that state.
        cachedDashboard.value = null
        navController.navigate("login") {
            // popUpTo(0) with inclusive asks navigation to pop the back stack up to and including
            // id 0 before login is pushed.
            popUpTo(0) { inclusive = true }
        }
    }

    /**
     * This is a plain read of State.value. When it runs during composition, the read is tracked
     * and triggers recomposition.
     */
    private fun dashboardState(uiState: State<DashboardUiState>): DashboardUiState = uiState.value
}
