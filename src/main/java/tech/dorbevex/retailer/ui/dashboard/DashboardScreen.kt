/*
 * The home screen, driven by DashboardViewModel's uiState: a greeting with the user's name, the
 * wallet balance with add-money and ledger actions, the quick services, and the recent orders with
 * links to the order history (all or by kind). Before any dashboard is loaded it shows the loading
 * or error view; once loaded, a failed refresh keeps the data and shows the error or the offline
 * banner above it. Pull down or the refresh icon reloads; the logout icon signs out and calls
 * onLogout once the view model reports loggedOut.
 */
package tech.dorbevex.retailer.ui.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.AddCard
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.core.ui.components.EmptyStateView
import tech.dorbevex.retailer.core.ui.components.ErrorStateView
import tech.dorbevex.retailer.core.ui.components.LoadingStateView
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.components.OnResumeRefreshEffect
import tech.dorbevex.retailer.core.ui.components.WalletSyncStatusText
import tech.dorbevex.retailer.core.ui.theme.brandPrimary
import tech.dorbevex.retailer.core.ui.theme.brandPrimaryContainer
import tech.dorbevex.retailer.ui.navigation.countRealDashboardAlerts
import tech.dorbevex.retailer.ui.orders.OrderRow
import tech.dorbevex.retailer.ui.orders.kindLabel

/**
 * Home screen entry point: each on* callback is a navigation action supplied by the caller;
 * onNewOrders gets null for the full history or an OrderKind for a filtered one, and onOpenOrder
 * gets an order id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    dashboardViewModel: DashboardViewModel,
    onOpenDrawer: () -> Unit,
    onOpenNotifications: () -> Unit,
    onAddMoney: () -> Unit,
    onWalletLedger: () -> Unit,
    onAddOns: () -> Unit,
    onRechargePrepaid: () -> Unit,
    onRechargeDth: () -> Unit,
    onVle: () -> Unit,
    onCoupons: () -> Unit,
    onNewOrders: (OrderKind?) -> Unit,
    onOpenOrder: (String) -> Unit,
    onLogout: () -> Unit,
) {
    // Every branch below reads this one collected uiState, so loading, error, offline and data
    // views all follow the view model's latest emission.
    val state by dashboardViewModel.uiState.collectAsState()

    // loggedOut is set only after the repository logout returns, so navigation waits for it.
    LaunchedEffect(state.loggedOut) {
        // The effect is keyed on loggedOut, so it reruns when the flag changes, and navigation
        // happens only on the change to true.
        if (state.loggedOut) onLogout()
    }

    // Coming back (e.g. from add money) refreshes the balance while the old figures stay shown.
    OnResumeRefreshEffect(enabled = !state.isLoading && !state.isRefreshing) {
        // The effect is enabled only while neither a first load nor a refresh is running.
        dashboardViewModel.loadDashboard()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.nav_home)) },
                navigationIcon = {
                    IconButton(onClick = onOpenDrawer) {
                        // The menu button only opens the drawer through the caller's callback; the
                        // drawer itself is not handled here.
                        Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.drawer_menu))
                    }
                },
                actions = {
                    val alerts = countRealDashboardAlerts(state.dashboard)
                    IconButton(onClick = onOpenNotifications) {
                        // The badge appears only when the count is above zero and shows the number
                        // as text, so 3 alerts shows "3"; the count comes from
                        // countRealDashboardAlerts on the dashboard, which may still be null.
                        BadgedBox(badge = { if (alerts > 0) Badge { Text("$alerts") } }) {
                            Icon(Icons.Outlined.Notifications, contentDescription = stringResource(R.string.notifications_title))
                        }
                    }
                    IconButton(onClick = { dashboardViewModel.loadDashboard() }, enabled = !state.isRefreshing) {
                        // The refresh icon calls the same loadDashboard as pull-to-refresh and is
                        // disabled while isRefreshing is set.
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
                    }
                    IconButton(onClick = { dashboardViewModel.logout() }) {
                        // Tapping only asks the view model to log out; leaving the screen waits
                        // for the loggedOut effect above.
                        Icon(Icons.AutoMirrored.Outlined.Logout, contentDescription = stringResource(R.string.logout))
                    }
                },
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // A local copy lets the null checks in the when below smart-cast dashboard to non-null
            // for DashboardContent.
            val dashboard = state.dashboard
            // Over cached data the banner tells that the figures are from the last sync; with no
            // data the error view shows the offline state instead.
            if (state.isOffline && dashboard != null) {
                // The banner's retry calls the same loadDashboard as the refresh icon.
                OfflineBanner(onRetry = { dashboardViewModel.loadDashboard() })
            }
            // The pull indicator follows isRefreshing, not isLoading, so a first load with no data
            // shows LoadingStateView rather than the pull spinner.
            PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = { dashboardViewModel.loadDashboard() },
                modifier = Modifier.fillMaxSize(),
            ) {
                // The order of the branches matters: loading with no data shows the spinner, no
                // data with an error shows the error view, and any loaded dashboard shows content
                // even while loading or erroring. No data, no loading and no error renders nothing
                // inside the box.
                when {
                    state.isLoading && dashboard == null -> LoadingStateView()
                    // The branch already requires a non-null message, so the elvis only covers the
                    // smart cast that the delegated state property cannot give; retry here passes
                    // initial = true, unlike the other loadDashboard calls on this screen.
                    dashboard == null && state.errorMessage != null -> ErrorStateView(
                        message = state.errorMessage ?: "",
                        isOffline = state.isOffline,
                        onRetry = { dashboardViewModel.loadDashboard(initial = true) },
                    )
                    // The service list is built here because stringResource needs a composable
                    // scope; its order is the order of the tiles from left to right.
                    dashboard != null -> DashboardContent(
                        dashboard = dashboard,
                        state = state,
                        onAddMoney = onAddMoney,
                        onWalletLedger = onWalletLedger,
                        services = listOf(
                            QuickService(stringResource(R.string.service_mobile_recharge), Icons.Outlined.PhoneAndroid, onRechargePrepaid),
                            QuickService(stringResource(R.string.service_dth_recharge), Icons.Outlined.Tv, onRechargeDth),
                            QuickService(stringResource(R.string.service_vle), Icons.Outlined.Badge, onVle),
                            QuickService(stringResource(R.string.service_coupons), Icons.Outlined.ConfirmationNumber, onCoupons),
                            QuickService(stringResource(R.string.all_services_title), Icons.Outlined.Apps, onAddOns),
                        ),
                        onNewOrders = onNewOrders,
                        onOpenOrder = onOpenOrder,
                    )
                }
            }
        }
    }
}

/**
 * One quick-service tile: its visible label, its icon, and the navigation action to run when it is
 * tapped.
 */
private data class QuickService(val label: String, val icon: ImageVector, val onClick: () -> Unit)

/**
 * Lays out the loaded dashboard as one lazy list in this order: greeting, optional error card,
 * wallet card, quick services, the recent-orders header with filter chips, then the orders or an
 * empty view.
 */
@Composable
private fun DashboardContent(
    dashboard: MobileDashboardDto,
    state: DashboardUiState,
    onAddMoney: () -> Unit,
    onWalletLedger: () -> Unit,
    services: List<QuickService>,
    onNewOrders: (OrderKind?) -> Unit,
    onOpenOrder: (String) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Column {
                Text(
                    stringResource(R.string.dashboard_greeting),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A blank or whitespace-only user name falls back to "Partner", so the heading is
                // never empty.
                Text(
                    dashboard.user.name.ifBlank { "Partner" },
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // A refresh that failed over loaded data: the old figures stay, the message sits above
        // them. Offline is told by the banner instead.
        if (state.errorMessage != null && !state.isOffline) {
            // This item is added only when the condition holds, so the list shifts down by one
            // card while a refresh error is shown.
            item {
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                    Text(
                        state.errorMessage,
                        modifier = Modifier.padding(12.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
            }
        }

        item {
            // The wallet card gets the raw balance together with the offline flag and last-updated
            // label, so it can show both the figure and how fresh it is.
            WalletCard(
                balancePaise = dashboard.walletBalance,
                isOffline = state.isOffline,
                lastUpdatedLabel = state.lastUpdatedLabel,
                onAddMoney = onAddMoney,
                onWalletLedger = onWalletLedger,
            )
        }

        item {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    stringResource(R.string.quick_services),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // Each tile takes weight 1f, so the five services split the row width equally; a
                // longer label wraps within its own tile rather than widening it.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    services.forEach { service ->
                        QuickServiceTile(service, Modifier.weight(1f))
                    }
                }
            }
        }

        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(R.string.recent_transactions),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    // Passing null opens the order history with no kind filter.
                    TextButton(onClick = { onNewOrders(null) }) {
                        Text(stringResource(R.string.orders_history_action))
                    }
                }
                // Shortcuts to the history filtered by the kinds the app places.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The three chips open the history pre-filtered to that kind; the row scrolls
                    // sideways if the chips are wider than the screen.
                    listOf(OrderKind.RECHARGE, OrderKind.VLE, OrderKind.COUPON).forEach { kind ->
                        AssistChip(onClick = { onNewOrders(kind) }, label = { Text(kindLabel(kind)) })
                    }
                }
            }
        }

        // With no recent orders the list ends in a single empty-state item instead of zero rows.
        if (dashboard.recentOrders.isEmpty()) {
            item { EmptyStateView(subtitle = "Your latest orders will appear here.") }
        } else {
            // Each row opens the order detail by its id through onOpenOrder.
            items(dashboard.recentOrders) { order ->
                OrderRow(order = order, onClick = { onOpenOrder(order.id) })
            }
        }
    }
}

/**
 * Shows the balance with its sync status and two equal-width actions, add money and view ledger.
 */
@Composable
private fun WalletCard(
    balancePaise: Long,
    isOffline: Boolean,
    lastUpdatedLabel: String?,
    onAddMoney: () -> Unit,
    onWalletLedger: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                stringResource(R.string.wallet_balance_label),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // formatRupees gets the balance as a Long count of paise, so for example 12345 stands
            // for 123.45 rupees.
            Text(
                MoneyFormatter.formatRupees(balancePaise),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = brandPrimary,
            )
            // The sync line gets both the offline flag and the last-updated label, so a cached
            // balance can be marked as stale.
            WalletSyncStatusText(isOffline = isOffline, lastUpdatedLabel = lastUpdatedLabel)
            Row(
                modifier = Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Both buttons take weight 1f, so each fills half of the row less the 8 dp gap.
                Button(onClick = onAddMoney, modifier = Modifier.weight(1f)) {
                    // The icon has no content description because the text beside it already names
                    // the action.
                    Icon(Icons.Outlined.AddCard, contentDescription = null, modifier = Modifier.size(18.dp))
                    Text(stringResource(R.string.add_money), modifier = Modifier.padding(start = 6.dp))
                }
                OutlinedButton(onClick = onWalletLedger, modifier = Modifier.weight(1f)) {
                    Icon(Icons.AutoMirrored.Outlined.ReceiptLong, contentDescription = null, modifier = Modifier.size(18.dp))
                    Text(stringResource(R.string.view_ledger), modifier = Modifier.padding(start = 6.dp))
                }
            }
        }
    }
}

/**
 * One quick-service tile: an icon in a tinted rounded square above a label of up to two lines; the
 * caller's modifier carries the row weight.
 */
@Composable
private fun QuickServiceTile(service: QuickService, modifier: Modifier = Modifier) {
    // clickable comes before padding, so the 4 dp padding is part of the touch target.
    Column(
        modifier = modifier
            .clickable(onClick = service.onClick)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Surface(color = brandPrimaryContainer, shape = RoundedCornerShape(14.dp)) {
            Icon(
                service.icon,
                contentDescription = null,
                tint = brandPrimary,
                modifier = Modifier.padding(12.dp).size(24.dp),
            )
        }
        // maxLines = 2 caps a long label at two centred lines, so the tiles stay a similar height.
        Text(
            service.label,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
    }
}
