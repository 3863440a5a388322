/*
 * Hosts the app's screens in one navigation graph, inside a full-size box that leaves room for a
 * bottom bar. Every screen gets the same NavHostController and moves between the string routes
 * registered here, so a route renamed here must also change wherever screens navigate to it. The
 * openDrawer callback and the shared cachedDashboard state go only to the screens that take them.
 * Query-style routes declare defaults, so their bare base path still matches, while path arguments
 * have none and must be given. startDestination has to equal one of these routes.
 * DorbeVexNavGraph wraps the graph in the app shell: drawer, bottom bar and notifications sheet.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import kotlinx.coroutines.launch
import androidx.navigation.navArgument
import tech.dorbevex.retailer.core.model.MobileDashboardDto

/**
 * The app shell around the graph: the side drawer, the bottom bar on the four tab routes, the
 * notifications sheet, and the last loaded dashboard shared by the screens and the shell.
 */
@Composable
fun DorbeVexNavGraph(navController: NavHostController, initialRoute: String) {
    val cachedDashboard = remember { mutableStateOf<MobileDashboardDto?>(null) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    var showNotifications by remember { mutableStateOf(false) }
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    val onTab = BottomNavTab.entries.any { tab ->
        if (tab == BottomNavTab.ORDERS) currentRoute?.startsWith("orders") == true else currentRoute == tab.routeBase
    }
    val go: (String) -> Unit = { route -> navController.navigate(route) }

    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = onTab || drawerState.isOpen,
        drawerContent = {
            DorbeVexDrawerContent(
                dto = cachedDashboard.value,
                onCloseDrawer = { scope.launch { drawerState.close() } },
                onOpenLedger = { go(Routes.WALLET_LEDGER) },
                onOpenAddMoney = { go(Routes.cashfreeAddMoney()) },
                onOpenAllServices = { go(Routes.SERVICES) },
                onOpenMobileRecharge = { go(Routes.recharge("MOBILE")) },
                onOpenDthRecharge = { go(Routes.recharge("DTH")) },
                onOpenVle = { go(Routes.VLE) },
                onOpenCoupons = { go(Routes.COUPONS) },
                onOpenSettings = { go(Routes.SETTINGS) },
            )
        },
    ) {
        Scaffold(
            bottomBar = {
                if (onTab) {
                    DorbeVexBottomNavBar(currentRoute = currentRoute) { tab ->
                        val route = if (tab == BottomNavTab.ORDERS) Routes.orders() else tab.routeBase
                        navController.navigate(route) {
                            popUpTo(Routes.DASHBOARD) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                }
            },
        ) { padding ->
            DorbeVexNavGraphContent(
                bottomBarPadding = padding,
                navController = navController,
                startDestination = initialRoute,
                openDrawer = { scope.launch { openDrawer(drawerState) } },
                openNotifications = { showNotifications = true },
                cachedDashboard = cachedDashboard,
            )
        }
    }

    if (showNotifications) {
        RealNotificationsSheet(
            dto = cachedDashboard.value,
            onDismiss = { showNotifications = false },
            onOpenVleVerification = { go(Routes.VLE) },
            onOpenAddMoney = { go(Routes.cashfreeAddMoney()) },
            onOpenOrderDetail = { id -> go(Routes.orderDetail(id)) },
        )
    }
}

@Composable
private fun DorbeVexNavGraphContent(
    bottomBarPadding: PaddingValues,
    navController: NavHostController,
    startDestination: String,
    openDrawer: () -> Unit,
    openNotifications: () -> Unit,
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
        composable("login", content = loginRouteContent(navController))
        composable("otp_login") { AuthDestination(navController)(this, it) }
        composable("force_password_change") { ForcePasswordChangeDestination(navController)(this, it) }
        // Dashboard, settings and profile all receive the same cachedDashboard MutableState
        // instance, so they read, and can replace, one shared value.
        composable("dashboard") {
            DashboardDestination(
                openDrawer = openDrawer,
                openNotifications = openNotifications,
                navController = navController,
                cachedDashboard = cachedDashboard
            )(this, it)
        }
        composable("reports") {
            ReportsDestination(openDrawer = openDrawer, navController = navController)(this, it)
        }
        composable("services") {
            AllServicesDestination(navController)(this, it)
        }
        composable("settings") {
            SettingsDestination(navController = navController, cachedDashboard = cachedDashboard)(this, it)
        }
        composable("profile") {
            ProfileDestination(navController, openDrawer, cachedDashboard)(this, it)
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
            ),
            content = profileOtpRouteContent(navController)
        )
        composable("wallet_ledger", content = walletLedgerRouteContent(navController))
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
            ),
            content = cashfreeAddMoneyRouteContent(navController)
        )
        // category has no default, so the bare "recharge" route does not match; "recharge/mobile"
        // sets category to "mobile".
        composable(
            route = "recharge/{category}",
            arguments = listOf(navArgument("category") { type = NavType.StringType })
        ) {
            RechargeDestination(navController)(this, it)
        }
        composable("vle") {
            VleRegistrationDestination(navController)(this, it)
        }
        composable("coupons") {
            CouponsDestination(navController)(this, it)
        }
        // Plain "orders" matches with kind ALL; "orders?kind=X" passes X instead.
        composable(
            route = "orders?kind={kind}",
            arguments = listOf(navArgument("kind") {
                type = NavType.StringType
                defaultValue = "ALL"
            })
        ) {
            OrdersDestination(navController, openDrawer)(this, it)
        }
        // orderId is a required path segment, as in "order/123".
        composable(
            route = "order/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.StringType })
        ) {
            OrderDetailDestination(navController)(this, it)
        }
        }
    }
}
