/*
 * Shows one order's detail screen, driven by the view model's uiState flow. The screen asks the
 * view model to initialize for the given orderId, then collects uiState and picks one of three
 * bodies: a loading view, an error view, or the order content. Once an order is on hand, later
 * loading and errors appear inside the content as a busy refresh button and an inline error card,
 * rather than replacing it. Refresh requests from the top bar, the offline banner and the content
 * button pass initial = false. Only the error view's retry passes true.
 */
package tech.dorbevex.retailer.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.model.OrderItemDto
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.core.model.OrderStatus
import tech.dorbevex.retailer.core.ui.components.ErrorStateView
import tech.dorbevex.retailer.core.ui.components.LoadingStateView
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.theme.statusSuccess
import tech.dorbevex.retailer.core.ui.theme.statusSuccessContainer
import tech.dorbevex.retailer.core.ui.theme.statusWarning
import tech.dorbevex.retailer.core.ui.theme.statusWarningContainer
import tech.dorbevex.retailer.ui.dashboard.StatusPill

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(
    orderId: String,
    viewModel: OrderDetailViewModel,
    onBack: () -> Unit,
) {
    // Keyed on orderId, so initialize runs on first composition and again only when orderId
    // changes, not on every recomposition.
    LaunchedEffect(orderId) {
        viewModel.initialize(orderId)
    }

    // Each new uiState emission recomposes the screen. The delegated read means each state.x
    // access reads the current value.
    val state by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Order Detail") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.refresh(initial = false) }) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh Order Status")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The banner appears only over a cached order. With no order, offline status is passed
            // to the error view instead.
            if (state.isOffline && state.order != null) {
                OfflineBanner(onRetry = { viewModel.refresh(initial = false) })
            }

            when {
                // Branch order matters: the full-screen loading and error views apply only while
                // no order exists. If nothing is loading, no error is set and there is no order,
                // the body stays empty.
                state.isLoading && state.order == null -> LoadingStateView()
                // The delegated property can't be smart-cast, so errorMessage needs the elvis
                // fallback to fit the non-null parameter even though this branch has already
                // checked it.
                state.errorMessage != null && state.order == null -> ErrorStateView(
                    message = state.errorMessage ?: "",
                    isOffline = state.isOffline,
                    onRetry = { viewModel.refresh(initial = true) },
                )
                // An error that arrives with an order already present lands here and is shown
                // inline, keeping the last known order visible.
                state.order != null -> OrderDetailContent(
                    order = state.order!!,
                    isRefreshing = state.isRefreshing,
                    inlineError = state.errorMessage,
                    onRefresh = { viewModel.refresh(initial = false) },
                )
            }
        }
    }
}

/**
 * Turns the raw status and kind strings into a colored banner, a details card, an optional inline
 * error and a refresh button.
 */
@Composable
private fun OrderDetailContent(
    order: OrderItemDto,
    isRefreshing: Boolean,
    inlineError: String?,
    onRefresh: () -> Unit,
) {
    val status = OrderStatus.fromApi(order.status)
    val kind = OrderKind.fromApi(order.kind)

    // Destructures to container color, text color and message. Because there is no else branch,
    // this when must cover every OrderStatus value.
    val (bannerColor, bannerText, bannerMessage) = when (status) {
        // UNKNOWN shares the pending warning banner, so an unparsed status gets the cautious
        // "awaiting confirmation" wording. VLE and COUPON use fixed text, and every other kind
        // uses the string resource.
        OrderStatus.PENDING, OrderStatus.PROCESSING, OrderStatus.UNKNOWN -> Triple(
            statusWarningContainer,
            statusWarning,
            when (kind) {
                OrderKind.VLE -> "VLE request is queued and awaiting confirmation. Tap Refresh Status shortly; do not submit another application."
                OrderKind.COUPON -> "Coupon purchase is queued and awaiting confirmation. Tap Refresh Status; do not reorder automatically."
                else -> stringResource(R.string.order_status_pending_banner)
            },
        )
        OrderStatus.SUCCESS -> Triple(
            statusSuccessContainer,
            statusSuccess,
            when (kind) {
                OrderKind.VLE -> "VLE ID registration completed successfully."
                OrderKind.COUPON -> "PAN coupon purchase completed successfully."
                else -> stringResource(R.string.order_status_success_banner)
            },
        )
        // Reconciliation uses warning colors, with shared fixed text for both VLE and COUPON
        // orders.
        OrderStatus.RECONCILIATION -> Triple(
            statusWarningContainer,
            statusWarning,
            if (kind == OrderKind.VLE || kind == OrderKind.COUPON) {
                "Verification is in progress. Your wallet balance remains safely protected; do not resubmit."
            } else {
                stringResource(R.string.order_status_reconciliation_banner)
            },
        )
        // Error colors are used for every kind. The message depends only on paymentState, compared
        // case-insensitively: "refunded" or "REFUNDED" both pick the refunded banner.
        OrderStatus.FAILED -> Triple(
            MaterialTheme.colorScheme.errorContainer,
            MaterialTheme.colorScheme.onErrorContainer,
            if (order.paymentState.equals("REFUNDED", ignoreCase = true)) {
                stringResource(R.string.order_status_failed_refunded_banner)
            } else {
                stringResource(R.string.order_status_failed_banner)
            },
        )
    }

    // The column scrolls because the cards can be taller than the screen. Padding comes after
    // verticalScroll, so it scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = bannerColor),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = order.orderReference,
                        style = MaterialTheme.typography.titleLarge,
                        color = bannerText,
                        fontWeight = FontWeight.Bold,
                    )
                    // StatusPill gets the raw status string, not the parsed OrderStatus.
                    StatusPill(status = order.status)
                }

                Text(
                    text = bannerMessage,
                    style = MaterialTheme.typography.bodyMedium,
                    color = bannerText,
                )

                // The server message line is skipped when it is empty or only whitespace.
                if (order.message.isNotBlank()) {
                    Text(
                        text = order.message,
                        style = MaterialTheme.typography.labelLarge,
                        color = bannerText,
                    )
                }
            }
        }

        // Adds a note from the order_reused_response string when reusedExisting is true.
        if (order.reusedExisting) {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
            ) {
                Text(
                    text = stringResource(R.string.order_reused_response),
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                )
            }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Shows the raw kind string upper-cased, so unrecognized kinds still display as
                // received.
                DetailRow(label = "Service Kind", value = order.kind.uppercase())
                // A blank payment state is shown as "UNKNOWN" rather than an empty value.
                DetailRow(label = "Payment State", value = order.paymentState.ifBlank { "UNKNOWN" })
                // The isNullOrBlank guard smart-casts the value to non-null for the row. The same
                // pattern repeats for the other optional strings below.
                if (!order.vleId.isNullOrBlank()) {
                    DetailRow("VLE ID", order.vleId)
                }
                if (!order.requestedVleId.isNullOrBlank()) {
                    DetailRow("Requested VLE ID", order.requestedVleId)
                }
                // The approval row is hidden when approval is blank or equals "UNKNOWN" in any
                // letter case.
                if (order.approval.isNotBlank() && !order.approval.equals("UNKNOWN", ignoreCase = true)) {
                    DetailRow("VLE Approval", order.approval)
                }
                // Coupons always show quantity and unit rate. Other kinds show them only when
                // quantity exceeds 1: quantity 1 hides both rows, while quantity 3 shows "3" and
                // the formatted unit price.
                if (kind == OrderKind.COUPON || order.quantity > 1) {
                    DetailRow("Quantity", order.quantity.toString())
                    DetailRow("Unit Rate", MoneyFormatter.formatRupees(order.unitPrice))
                }
                // Copied to a local val so the null check below smart-casts it for the rest of the
                // block.
                val recharge = order.recharge
                if (recharge != null) {
                    HorizontalDivider()
                    // operatorName is preferred, with operator as the fallback. listOfNotNull
                    // drops null parts, so name "A" with category "Prepaid" gives "A · Prepaid".
                    // If all three are null, the value is an empty string.
                    DetailRow(
                        label = "Operator",
                        value = listOfNotNull(recharge.operatorName ?: recharge.operator, recharge.category).joinToString(" · "),
                    )
                    if (!recharge.numberMasked.isNullOrBlank()) {
                        DetailRow("Subscriber", recharge.numberMasked)
                    }
                    // Each charge row appears only when its amount is non-null.
                    recharge.amount?.let { DetailRow("Plan Amount", MoneyFormatter.formatRupees(it)) }
                    recharge.fee?.let { DetailRow("Fee", MoneyFormatter.formatRupees(it)) }
                    // The formatted discount gets a leading minus so it reads as a deduction.
                    recharge.discount?.let { DetailRow("Discount", "-" + MoneyFormatter.formatRupees(it)) }
                }
                HorizontalDivider()
                // Total Debit is always shown, whatever the kind or status.
                DetailRow(label = "Total Debit", value = MoneyFormatter.formatRupees(order.total))
                if (!order.receiptReference.isNullOrBlank()) {
                    DetailRow(label = "Operator Ref", value = order.receiptReference)
                }
                if (order.created.isNotBlank()) {
                    DetailRow(label = "Created", value = order.created)
                }
                if (order.updated.isNotBlank()) {
                    DetailRow(label = "Updated", value = order.updated)
                }
            }
        }

        // Non-null only when the parent found an order alongside an error message, such as a
        // failed refresh.
        if (inlineError != null) {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
            ) {
                Text(
                    text = inlineError,
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onErrorContainer,
                )
            }
        }

        // Disabled while isRefreshing is true, so repeat taps can't start overlapping refreshes.
        // The label switches to the loading string meanwhile.
        OutlinedButton(
            onClick = onRefresh,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isRefreshing,
        ) {
            Text(if (isRefreshing) stringResource(R.string.state_loading) else stringResource(R.string.order_refresh_status))
        }
    }
}

/**
 * Places the label at the start and the value at the end of a full-width row. Top alignment keeps
 * both texts' first lines level when one of them wraps.
 */
@Composable
private fun DetailRow(
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
