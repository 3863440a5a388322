/*
 * Hosts the app's screens in one navigation graph, inside a full-size box that leaves room for a
 * bottom bar. Every screen gets the same NavHostController and moves between the string routes
 * registered here, so a route renamed here must also change wherever screens navigate to it. The
 * openDrawer callback and the shared cachedDashboard state go only to the screens that take them.
 * Query-style routes declare defaults, so their bare base path still matches, while path arguments
 * have none and must be given. startDestination has to equal one of these routes.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import tech.dorbevex.retailer.core.model.MobileDashboardDto

@Composable
private fun DorbeVexNavGraphContent(
    bottomBarPadding: PaddingValues,
    navController: NavHostController,
    startDestination: String,
    openDrawer: () -> Unit,
    cachedDashboard: MutableState<MobileDashboardDto?>
) {
    // Only the bottom inset is applied, so the graph stops above the bottom bar; top and side
    // spacing are left to each screen.
    Box(
        Modifier
            .fillMaxSize()
            .padding(bottom = bottomBarPadding.calculateBottomPadding()),
        contentAlignment = Alignment.TopStart
    ) {
        NavHost(
        navController = navController,
        startDestination = startDestination,
    ) {
        composable("login") {
            LoginScreen(navController)
        }
        composable("otp_login") {
            OtpLoginScreen(navController)
        }
        composable("force_password_change") {
            ForcePasswordChangeScreen(navController)
        }
        // Dashboard, settings and profile all receive the same cachedDashboard MutableState
        // instance, so they read, and can replace, one shared value.
        composable("dashboard") {
            DashboardScreen(
                onOpenDrawer = openDrawer,
                navController = navController,
                cachedDashboard = cachedDashboard
            )
        }
        composable("reports") {
            ReportsScreen(onOpenDrawer = openDrawer, navController = navController)
        }
        composable("services") {
            ServicesScreen(navController)
        }
        composable("settings") {
            SettingsScreen(navController = navController, cachedDashboard = cachedDashboard)
        }
        composable("profile") {
            ProfileScreen(navController, openDrawer, cachedDashboard)
        }
        // Every argument has a default: navigating to "profile_otp" alone gives channel MOBILE, an
        // empty target and edit false, while "profile_otp?edit=true" overrides only edit.
        composable(
            route = "profile_otp?channel={channel}&target={target}&edit={edit}",
            arguments = listOf(
                navArgument("channel") {
                    type = NavType.StringType
                    defaultValue = "MOBILE"
                },
                navArgument("target") {
                    type = NavType.StringType
                    defaultValue = ""
                },
                navArgument("edit") {
                    type = NavType.BoolType
                    defaultValue = false
                }
            )
        ) {
            ProfileOtpScreen(navController)
        }
        composable("wallet_ledger") {
            WalletLedgerScreen(navController)
        }
        // Amounts are typed as Long, so "cashfree_add_money?suggested=500" yields suggested 500,
        // shortfall 0 and an empty label.
        composable(
            route = "cashfree_add_money?suggested={suggested}&shortfall={shortfall}&label={label}",
            arguments = listOf(
                navArgument("suggested") {
                    type = NavType.LongType
                    defaultValue = 0L
                },
                navArgument("shortfall") {
                    type = NavType.LongType
                    defaultValue = 0L
                },
                navArgument("label") {
                    type = NavType.StringType
                    defaultValue = ""
                }
            )
        ) {
            CashfreeAddMoneyScreen(navController)
        }
        // category has no default, so the bare "recharge" route does not match; "recharge/mobile"
        // sets category to "mobile".
        composable(
            route = "recharge/{category}",
            arguments = listOf(navArgument("category") { type = NavType.StringType })
        ) {
            RechargeScreen(navController)
        }
        composable("vle") {
            VleScreen(navController)
        }
        composable("coupons") {
            CouponsScreen(navController)
        }
        // Plain "orders" matches with kind ALL; "orders?kind=X" passes X instead.
        composable(
            route = "orders?kind={kind}",
            arguments = listOf(navArgument("kind") {
                type = NavType.StringType
                defaultValue = "ALL"
            })
        ) {
            OrdersScreen(navController, openDrawer)
        }
        // orderId is a required path segment, as in "order/123".
        composable(
            route = "order/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.StringType })
        ) {
            OrderDetailScreen(navController)
        }
        }
    }
}
