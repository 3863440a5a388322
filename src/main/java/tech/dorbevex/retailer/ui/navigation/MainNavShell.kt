/*
 * Builds the retailer app's navigation chrome in Compose: a bottom bar, a side drawer and a
 * notifications sheet, all fed by a nullable MobileDashboardDto and by callbacks from the caller.
 * None of these composables holds navigation state. The bottom bar only reads the current route to
 * decide which tab is highlighted. Every drawer entry and alert card first dismisses its container
 * and then calls the matching callback. countRealDashboardAlerts and RealNotificationsSheet apply
 * the same alert rules to the same DTO, so a count taken from one follows the cards shown by the
 * other, except that the sheet caps order alerts at three.
 */
package tech.dorbevex.retailer.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AddCard
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.ui.components.DorbeVexEmblemLogo
import tech.dorbevex.retailer.core.ui.theme.brandHeaderNavy
import tech.dorbevex.retailer.core.ui.theme.brandPrimary
import tech.dorbevex.retailer.core.ui.theme.brandPrimaryContainer

/**
 * Emits one item per BottomNavTab entry and forwards clicks to onSelectTab without navigating
 * itself, so the caller owns routing and back-stack behaviour.
 */
@Composable
fun DorbeVexBottomNavBar(
    currentRoute: String?,
    onSelectTab: (BottomNavTab) -> Unit
) {
    NavigationBar(
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 4.dp
    ) {
        // Items appear in the declaration order of BottomNavTab.entries, so reordering the enum
        // reorders the bar.
        BottomNavTab.entries.forEach { tab ->
            val isSelected = when (tab) {
                // ORDERS matches by prefix, so any route starting with "orders" (for example
                // "orders/42") keeps that tab lit, while other tabs need an exact match with
                // routeBase; a null route selects nothing.
                BottomNavTab.ORDERS -> currentRoute?.startsWith("orders") == true
                else -> currentRoute == tab.routeBase
            }
            NavigationBarItem(
                selected = isSelected,
                onClick = { onSelectTab(tab) },
                icon = { NavBarItemIcon(isSelected, tab) },
                label = { NavBarItemLabel(tab, isSelected) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = brandPrimary,
                    selectedTextColor = brandPrimary,
                    indicatorColor = brandPrimaryContainer
                )
            )
        }
    }
}

/**
 * Renders the drawer header from the DTO and a fixed list of actions. With a null DTO the header
 * falls back to default texts, and the support entry is hidden.
 */
@Composable
fun DorbeVexDrawerContent(
    dto: MobileDashboardDto?,
    onCloseDrawer: () -> Unit,
    onOpenLedger: () -> Unit,
    onOpenAddMoney: () -> Unit,
    onOpenAllServices: () -> Unit,
    onOpenMobileRecharge: () -> Unit,
    onOpenDthRecharge: () -> Unit,
    onOpenVle: () -> Unit,
    onOpenCoupons: () -> Unit,
    onOpenSettings: () -> Unit
) {
    // Read here during composition because the click lambdas below run outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    // A missing or blank name shows "Partner", so the header title is never empty.
    val name = dto?.user?.name?.takeIf { it.isNotBlank() } ?: "Partner"
    // Only the first character is uppercased, so "retailer" becomes "Retailer"; a missing user or
    // role shows "Retailer".
    val role = dto?.user?.accountRole?.replaceFirstChar { it.uppercase() } ?: "Retailer"
    // Stays null when there is no own VLE id, and listOfNotNull below then drops it from the
    // subtitle.
    val vleCode = dto?.accountVle?.ownVle?.id?.let { "VLE $it" }

    // The sheet takes 84% of the screen width, leaving a strip of the scrim visible beside it.
    ModalDrawerSheet(modifier = Modifier.fillMaxWidth(0.84f)) {
        // Scrolling keeps the lower entries reachable on short screens or with large font scales.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // Header strip
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.linearGradient(colors = listOf(brandHeaderNavy, brandPrimary))
                    )
                    .padding(horizontal = 18.dp, vertical = 22.dp)
            ) {
                // White rounded plate behind the logo mark.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A 48dp plate around a 36dp logo leaves a 6dp white margin on each side.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .background(Color.White, RoundedCornerShape(13.dp)),
                        contentAlignment = Alignment.Center
                    ) { DorbeVexEmblemLogo(Modifier.size(36.dp)) }
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(name, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        // With role "Retailer" and VLE id 42 this reads "Retailer · VLE 42";
                        // without an id it is just "Retailer".
                        Text(
                            text = listOfNotNull(role, vleCode).joinToString(" · "),
                            color = brandPrimaryContainer,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }

            // Section headings are literal strings that DrawerSectionLabel uppercases, whereas
            // item labels come from string resources.
            DrawerSectionLabel("Wallet & Funds")
            // Each entry closes the drawer before calling its navigation callback, so every action
            // leaves the drawer dismissed.
            DrawerActionItem(
                label = stringResource(R.string.view_ledger),
                icon = Icons.Outlined.AccountBalanceWallet,
                onClick = { onCloseDrawer(); onOpenLedger() }
            )
            DrawerActionItem(
                label = stringResource(R.string.add_money),
                icon = Icons.Outlined.AddCard,
                onClick = { onCloseDrawer(); onOpenAddMoney() }
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
            DrawerSectionLabel("Services")
            DrawerActionItem(
                label = stringResource(R.string.all_services_title),
                icon = Icons.Outlined.Apps,
                onClick = { onCloseDrawer(); onOpenAllServices() }
            )
            DrawerActionItem(
                label = stringResource(R.string.service_mobile_recharge),
                icon = Icons.Outlined.PhoneAndroid,
                onClick = { onCloseDrawer(); onOpenMobileRecharge() }
            )
            DrawerActionItem(
                label = stringResource(R.string.service_dth_recharge),
                icon = Icons.Outlined.Tv,
                onClick = { onCloseDrawer(); onOpenDthRecharge() }
            )
            DrawerActionItem(
                label = stringResource(R.string.service_vle),
                icon = Icons.Outlined.Badge,
                onClick = { onCloseDrawer(); onOpenVle() }
            )
            DrawerActionItem(
                label = stringResource(R.string.service_coupons),
                icon = Icons.Outlined.ConfirmationNumber,
                onClick = { onCloseDrawer(); onOpenCoupons() }
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
            DrawerSectionLabel("Settings & Support")
            DrawerActionItem(
                label = stringResource(R.string.settings_title),
                icon = Icons.Outlined.Settings,
                onClick = { onCloseDrawer(); onOpenSettings() }
            )
            // A null DTO or config, or a number that is only whitespace, trims to empty, and the
            // support entry is then not shown.
            val whatsapp = dto?.config?.supportWhatsapp?.trim().orEmpty()
            // The trimmed number is put straight into the chat link path, so any spaces inside it
            // or a leading plus sign are passed through unchanged.
            if (whatsapp.isNotBlank()) {
                DrawerActionItem(
                    label = "WhatsApp Support",
                    icon = Icons.Outlined.SupportAgent,
                    onClick = {
                        onCloseDrawer()
                        runCatching {
                            // runCatching swallows the exception thrown when no app can handle the
                            // view intent, so the tap then does nothing beyond closing the drawer.
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://wa.me/$whatsapp")
                                )
                            )
                        }
                    }
                )
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Uppercases its label, so callers pass headings in normal case.
 */
@Composable
private fun DrawerSectionLabel(label: String) {
    Text(
        text = label.uppercase(),
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}

@Composable
private fun DrawerActionItem(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    // selected is always false, so drawer entries act as one-shot actions and never show a
    // highlighted state; the icon has no content description because the label text already names
    // the entry.
    NavigationDrawerItem(
        label = { Text(label) },
        selected = false,
        onClick = onClick,
        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
        icon = { Icon(imageVector = icon, contentDescription = null) }
    )
}

/**
 * Returns zero for a null dashboard. Otherwise it adds one for unfinished contact verification,
 * one for an active top-up, and one for every recent order in a pending status, with no cap on the
 * order count.
 */
fun countRealDashboardAlerts(dashboard: MobileDashboardDto?): Int {
    if (dashboard == null) return 0
    var count = 0
    // Counts once even when both the mobile number and the email are unverified.
    if (!dashboard.user.mobileVerified || !dashboard.user.emailVerified) {
        count++
    }
    if (dashboard.cashfree.activeTopup != null) {
        count++
    }
    // This set must stay identical to the one in RealNotificationsSheet, or the count and the
    // shown cards drift apart.
    val pendingStatuses = setOf("PENDING", "PROCESSING", "RECONCILIATION", "FAILED")
    // The status is uppercased before the lookup, so the match ignores case. For example, statuses
    // "pending", "SUCCESS", "Failed" and "processing" give 3; with an unverified email and an
    // active top-up, the function returns 5.
    val pendingOrders = dashboard.recentOrders.count { 
        it.status.uppercase() in pendingStatuses 
    }
    count += pendingOrders
    return count
}

/**
 * Builds the alert list from the DTO on each recomposition and shows it in a modal bottom sheet.
 * Tapping a card dismisses the sheet and then opens the related screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RealNotificationsSheet(
    dto: MobileDashboardDto?,
    onDismiss: () -> Unit,
    onOpenVleVerification: () -> Unit,
    onOpenAddMoney: () -> Unit,
    onOpenOrderDetail: (String) -> Unit
) {
    // Same status set as countRealDashboardAlerts, matched against uppercased order statuses.
    val pendingStatuses = setOf("PENDING", "PROCESSING", "RECONCILIATION", "FAILED")
    // Cards are always ordered as verification, then top-up, then orders in recentOrders order. A
    // null DTO yields an empty list, which shows the empty-state row.
    val alerts = buildList {
        if (dto != null) {
            // As in the count function, one alert covers both unverified contacts and sends the
            // user to the VLE verification flow.
            if (!dto.user.mobileVerified || !dto.user.emailVerified) {
                add(
                    RealNotificationAlert(
                        id = "verify_contacts",
                        title = "Complete Account OTP Verification",
                        subtitle = "Verify your registered Mobile and Email via OTP before VLE registration.",
                        onClick = {
                            onDismiss()
                            onOpenVleVerification()
                        }
                    )
                )
            }
            // The id and subtitle embed the top-up id, and the title shows its state verbatim;
            // the amount is formatted by MoneyFormatter.formatRupees.
            dto.cashfree.activeTopup?.let { topup ->
                add(
                    RealNotificationAlert(
                        id = "cf_${topup.id}",
                        title = "Cashfree Top-up ${topup.state}",
                        subtitle = "${topup.id} · ${MoneyFormatter.formatRupees(topup.amount)} · Tap to check status",
                        onClick = {
                            onDismiss()
                            onOpenAddMoney()
                        }
                    )
                )
            }
            // filter keeps the original order, and take(3) keeps the first three matches, so with
            // five pending orders only the first three become cards while the count function still
            // reports five.
            val ordersPending = dto.recentOrders.filter { it.status.uppercase() in pendingStatuses }.take(3)
            // Each card's id is prefixed "ord_", and a blank order message falls back to a generic
            // prompt to open the order.
            ordersPending.forEach { order ->
                add(
                    RealNotificationAlert(
                        id = "ord_${order.id}",
                        title = "${order.kind.uppercase()} ${order.orderReference} · ${order.status}",
                        subtitle = order.message.ifBlank { "Tap to view authoritative transaction status" },
                        onClick = {
                            onDismiss()
                            onOpenOrderDetail(order.id)
                        }
                    )
                )
            }
        }
    }

    // Closing by swipe or by tapping outside calls onDismiss, which is the same callback every
    // card calls before navigating.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = stringResource(R.string.notifications_title),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            // The empty state appears only when none of the three alert kinds applied, including
            // when the DTO is null.
            if (alerts.isEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 18.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Outlined.NotificationsNone,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        text = "No pending actions or alerts right now.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            } else {
                // The whole card is clickable through alert.onClick, and its inner layout is
                // delegated to NotificationCardContent.
                alerts.forEach { alert ->
                    Card(
                        onClick = alert.onClick,
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        )
                    ) {
                        NotificationCardContent(alert)
                    }
                }
            }
        }
    }
}

@Composable
private fun NavBarItemIcon(isSelected: Boolean, tab: BottomNavTab) {
    Icon(
        imageVector = if (isSelected) tab.selectedIcon else tab.unselectedIcon,
        contentDescription = null,
    )
}

@Composable
private fun NavBarItemLabel(tab: BottomNavTab, isSelected: Boolean) {
    Text(
        text = stringResource(tab.labelRes),
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
    )
}

@Composable
private fun NotificationCardContent(alert: RealNotificationAlert) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(alert.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Text(
            alert.subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
