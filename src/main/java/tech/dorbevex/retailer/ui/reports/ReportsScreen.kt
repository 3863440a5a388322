/*
 * Reduces the loaded orders and ledger entries into one HonestReportsSummary of counts and paise
 * totals, and renders a Reports screen from a view model's state. ReportsScreen collects uiState,
 * refreshes when the screen resumes or the user asks, and chooses between a loading view, an error
 * view and a list of cards. Every card in that list gets the same summary object, and a show-more
 * card is added only when the summary reports itself as partial. ReportMetricBox and ReportRow are
 * small layout helpers that pair a value with its label.
 */
package tech.dorbevex.retailer.ui.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import tech.dorbevex.retailer.core.model.LedgerEntryDto
import tech.dorbevex.retailer.core.model.OrderItemDto
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.core.ui.components.OnResumeRefreshEffect
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.components.LoadingStateView
import tech.dorbevex.retailer.core.ui.components.ErrorStateView

/**
 * Makes one pass over orders and one over ledger entries, so totals cover only the loaded items;
 * the hasMore flags and wallet balance pass through unchanged, and empty lists give all-zero
 * totals.
 */
internal fun computeHonestReportsSummary(
    walletBalancePaise: Long,
    orders: List<OrderItemDto>,
    ordersHasMore: Boolean,
    ledger: List<LedgerEntryDto>,
    ledgerHasMore: Boolean,
): HonestReportsSummary {
    var successOrders = 0
    var pendingOrders = 0
    var refundedOrders = 0
    var failedOrders = 0
    var rechargeOrders = 0
    var vleOrders = 0
    var couponOrders = 0

    // Sums are Long paise, so large totals do not overflow as Int sums could.
    var successOrderValuePaise = 0L
    var pendingOrderValuePaise = 0L
    var refundedOrderValuePaise = 0L
    var rechargeGmvPaise = 0L
    var vleGmvPaise = 0L
    var couponGmvPaise = 0L
    // Collects only positive discounts, and only from successful recharge orders.
    var rechargeDiscountPaise = 0L

    // Statuses are uppercased before comparison, so matching ignores case.
    val pendingStatuses = setOf("PENDING", "PROCESSING", "RECONCILIATION")
    orders.forEach { order ->
        val status = order.status.uppercase()
        val paymentState = order.paymentState.uppercase()
        // The first matching branch wins, so SUCCESS outranks a REFUNDED payment state, and status
        // "failed" with payment "REFUNDED" counts as refunded, not failed; unmatched statuses are
        // counted only in totalOrdersLoaded.
        when {
            status == "SUCCESS" -> {
                successOrders += 1
                successOrderValuePaise += order.total
                // Kinds other than these three still add to success totals but to no kind bucket;
                // a successful recharge with total 10000 and discount 500 adds 10000 to success
                // and recharge GMV and 500 to discount.
                when (OrderKind.fromApi(order.kind)) {
                    OrderKind.RECHARGE -> {
                        rechargeOrders += 1
                        rechargeGmvPaise += order.total
                        // A missing recharge block or discount is skipped, and zero or negative
                        // discounts are ignored.
                        order.recharge?.discount?.let { discount ->
                            if (discount > 0) rechargeDiscountPaise += discount
                        }
                    }
                    OrderKind.VLE -> {
                        vleOrders += 1
                        vleGmvPaise += order.total
                    }
                    OrderKind.COUPON -> {
                        couponOrders += 1
                        couponGmvPaise += order.total
                    }
                    else -> Unit
                }
            }
            status in pendingStatuses -> {
                pendingOrders += 1
                pendingOrderValuePaise += order.total
            }
            paymentState == "REFUNDED" -> {
                refundedOrders += 1
                refundedOrderValuePaise += order.total
            }
            // Failed orders are counted but add no value.
            status == "FAILED" -> failedOrders += 1
        }
    }

    var gatewayCreditReceivedPaise = 0L
    var otherCreditsPaise = 0L
    var refundEffectsPaise = 0L
    var totalDebitsPaise = 0L
    ledger.forEach { entry ->
        val kind = entry.kind.uppercase()
        // Negative amounts count as debits whatever their kind.
        when {
            // Debits are stored as magnitudes, so an amount of -2500 adds 2500 to
            // totalDebitsPaise.
            entry.amount < 0 -> totalDebitsPaise += -entry.amount
            kind == "GATEWAY_CREDIT" -> gatewayCreditReceivedPaise += entry.amount
            // Any kind containing REFUND matches here, but only after the gateway check; since
            // negatives were taken above, only non-negative refund amounts land here, and
            // zero-amount entries of other kinds are dropped.
            kind.contains("REFUND") -> refundEffectsPaise += entry.amount
            entry.amount > 0 -> otherCreditsPaise += entry.amount
        }
    }

    // totalOrdersLoaded and totalLedgerLoaded are list sizes, so the summary can say how much data
    // its totals rest on.
    return HonestReportsSummary(
        walletBalancePaise = walletBalancePaise,
        totalOrdersLoaded = orders.size,
        totalLedgerLoaded = ledger.size,
        isPartialOrders = ordersHasMore,
        isPartialLedger = ledgerHasMore,
        successCount = successOrders,
        successCompletedVolumePaise = successOrderValuePaise,
        pendingCount = pendingOrders,
        pendingReservedPaise = pendingOrderValuePaise,
        refundedCount = refundedOrders,
        refundedVolumePaise = refundedOrderValuePaise,
        failedUnrefundedCount = failedOrders,
        rechargeCompletedCount = rechargeOrders,
        rechargeCompletedVolumePaise = rechargeGmvPaise,
        vleCompletedCount = vleOrders,
        vleCompletedVolumePaise = vleGmvPaise,
        couponCompletedCount = couponOrders,
        couponCompletedVolumePaise = couponGmvPaise,
        verifiedCommissionPaise = rechargeDiscountPaise,
        walletTopupsPaise = gatewayCreditReceivedPaise,
        otherCreditsPaise = otherCreditsPaise,
        ledgerRefundsPaise = refundEffectsPaise,
        ledgerDebitsPaise = totalDebitsPaise,
    )
}

/**
 * Drives the whole screen from uiState, and sends every refresh and show-more request back to the
 * view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportsScreen(
    viewModel: ReportsViewModel,
    onOpenDrawer: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenLedger: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()

    // Disabled while loading so a resume does not start a second request, and this refresh keeps
    // the current content on screen.
    OnResumeRefreshEffect(enabled = !uiState.isLoading) {
        viewModel.refresh(initial = false)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Reports") },
                navigationIcon = {
                    IconButton(onClick = onOpenDrawer) {
                        Icon(Icons.Filled.Menu, contentDescription = "Menu")
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.refresh(initial = true) }) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
                    }
                },
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { paddings ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddings),
        ) {
            // The banner appears only over cached data, because when there is no summary the error
            // view shows the offline state.
            if (uiState.isOffline && uiState.summary != null) {
                OfflineBanner(onRetry = { viewModel.refresh(initial = false) })
            }

            when {
                // Full-screen loading shows only before any summary exists, so a reload leaves
                // earlier results visible.
                uiState.isLoading && uiState.summary == null -> {
                    LoadingStateView()
                }

                // The error view replaces content only when there is nothing to show; an error
                // that arrives while a summary exists is not shown in this branch.
                uiState.errorMessage != null && uiState.summary == null -> {
                    ErrorStateView(
                        message = uiState.errorMessage ?: "",
                        isOffline = uiState.isOffline,
                        onRetry = { viewModel.refresh(initial = true) },
                    )
                }

                uiState.summary != null -> {
                    // The `!!` relies on the non-null check in this branch's condition.
                    val summary = uiState.summary!!
                    // Cards appear in a fixed order: hero, order flow, capital flow, coverage,
                    // then the optional partial card and the safety card.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        item {
                            ReportsHeroCard(summary = summary)
                        }

                        item {
                            CompletedSummaryItem(summary = summary)
                        }

                        item {
                            WalletCashflowItem(summary = summary)
                        }

                        item {
                            CoverageCard(summary = summary)
                        }

                        // The show-more card is added only when the summary reports itself
                        // partial, and it passes the loading and offline flags through so the card
                        // can show that state.
                        if (summary.isPartialSummary) {
                            item {
                                PartialWindowCard(
                                    onShowMore = viewModel::loadMoreRecords,
                                    isLoadingMore = uiState.isLoadingMore,
                                    isOffline = uiState.isOffline,
                                )
                            }
                        }

                        // The safety card is always last and gives direct routes to the full
                        // orders and ledger screens.
                        item {
                            ReportsSafetyCard(
                                onOpenOrders = onOpenOrders,
                                onOpenLedger = onOpenLedger,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a coloured bold value centred above a small muted label on a surface-coloured card; the
 * caller's modifier sets its size.
 */
@Composable
internal fun ReportMetricBox(
    label: String,
    value: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = value,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = color,
            )
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Shows a label and a value on one row, and emphasis changes only the label's colour and weight.
 */
@Composable
internal fun ReportRow(
    label: String,
    value: String,
    emphasis: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the label take the free width, which keeps the value pressed against the
        // end edge.
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            color = if (emphasis) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (emphasis) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.weight(1f),
        )
        Text(
            value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
        )
    }
}
