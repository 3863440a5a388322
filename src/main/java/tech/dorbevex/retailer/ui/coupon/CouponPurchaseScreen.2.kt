/*
 * Renders the coupon purchase screen from the single uiState flow of CouponPurchaseViewModel and
 * sends every user action back to that view model or out through the navigation callbacks. Data
 * flows one way: state is collected, then the body picks loading, error or content, and the
 * content is built from wallet balances, the eligible approved vendor, the quantity input and the
 * derived total and shortfall. Refreshes come from resume, polling, the toolbar and retry buttons,
 * and all of them go through refreshState. Submission is a fixed order: openConfirmDialog, then
 * submitCouponPurchase from the dialog, then a submittedOrderId that the screen consumes once
 * before it navigates to the order detail.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.core.security.FlagSecureEffect
import tech.dorbevex.retailer.core.ui.components.EmptyStateView
import tech.dorbevex.retailer.core.ui.components.ErrorStateView
import tech.dorbevex.retailer.core.ui.components.LoadingStateView
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.components.OnResumeRefreshEffect
import tech.dorbevex.retailer.core.ui.components.SmartPollingEffect

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CouponPurchaseScreen(
    viewModel: CouponPurchaseViewModel,
    onOpenVle: () -> Unit,
    onOpenCouponOrders: () -> Unit,
    onAddMoney: (Long, Long, String) -> Unit,
    onOpenOrderDetail: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Called on every composition with a constant true, so it does not depend on any state field.
    FlagSecureEffect(true)
    // Every emission of uiState recomposes the screen, and all branches below read this one
    // snapshot.
    val state by viewModel.uiState.collectAsState()

    // Both automatic refresh sources are off while loading, submitting or confirming, so a
    // background reload cannot change the values shown in the open dialog. On resume, the wallet
    // is reloaded only when shortfallPaise is positive.
    OnResumeRefreshEffect(
        enabled = !state.isLoading && !state.isSubmitting && !state.isConfirmDialogOpen,
        onResume = {
            viewModel.refreshState(silent = true, refreshWallet = state.shortfallPaise > 0L)
        },
    )

    // Polling passes no refreshWallet argument, so the view model's default decides whether the
    // wallet is reloaded on each tick.
    SmartPollingEffect(
        enabled = !state.isLoading && !state.isSubmitting && !state.isConfirmDialogOpen,
        onPoll = {
            viewModel.refreshState(silent = true)
        },
    )

    // Open the detail of a freshly submitted order once, then clear it from the state.
    LaunchedEffect(state.submittedOrderId) {
        // Once the id is consumed it becomes null, which restarts this keyed effect, and this
        // early return ends that second run without navigating again.
        val orderId = state.submittedOrderId ?: return@LaunchedEffect
        // The id is cleared before navigating so that a recomposition or a return to this screen
        // cannot open the same order detail a second time.
        viewModel.consumeSubmittedOrder()
        onOpenOrderDetail(orderId)
    }

    // The toolbar Refresh and every retry action make a non-silent call that also reloads the
    // wallet, unlike the silent automatic refreshes above.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Buy Coupon") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    TextButton(onClick = onOpenCouponOrders) { Text("Coupon Orders") }
                    TextButton(onClick = { viewModel.refreshState(silent = false, refreshWallet = true) }) { Text("Refresh") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The offline banner sits above whichever body branch is chosen, so it also shows over
            // the loading and error views.
            if (state.isOffline) {
                OfflineBanner(onRetry = { viewModel.refreshState(silent = false, refreshWallet = true) })
            }

            when {
                state.isLoading -> LoadingStateView()
                // The full-screen error appears only when there is an error and neither the coupon
                // rate nor the vendor data has loaded. If either of them is present, the content
                // is still shown and the error moves to the card at the end of the list.
                state.errorMessage != null && state.config.rates.coupon == null && state.accountVle.ownVle == null -> {
                    ErrorStateView(
                        message = state.errorMessage ?: "",
                        onRetry = { viewModel.refreshState(silent = false, refreshWallet = true) },
                    )
                }
                else -> {
                    // Copied into locals so the later null checks smart-cast. A delegated state
                    // property could not be smart-cast this way.
                    val approvedVleId = state.eligibleApprovedVleId
                    val couponRate = state.config.rates.coupon

                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        item {
                            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    Text("Balance wallet: ${formatPaise(state.balanceWalletPaise)}", fontWeight = FontWeight.SemiBold)
                                    Text("Reward wallet: ${formatPaise(state.rewardWalletPaise)}")
                                    // The guide text is a fixed string and does not change with
                                    // the state.
                                    Text("Coupon guide: retailer_account -> Pay Vendor -> Approve -> Buy Coupon -> Use at Checkout")
                                }
                            }
                        }

                        // A null or blank notice hides the whole card.
                        if (!state.resumeNotice.isNullOrBlank()) {
                            item {
                                Card(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(14.dp),
                                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer),
                                ) {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 12.dp, vertical = 10.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                    ) {
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(
                                                text = "Resuming your purchase",
                                                style = MaterialTheme.typography.labelLarge,
                                                fontWeight = FontWeight.SemiBold,
                                            )
                                            Text(
                                                text = state.resumeNotice ?: "We restored your pending coupon selection.",
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        // This notice is added as one item, but it does not stop the vendor and
                        // purchase items below from being added as well.
                        if (!state.config.servicesAvailable || couponRate == null) {
                            item {
                                EmptyStateView(
                                    title = "Coupon Service Unavailable",
                                    subtitle = "Coupon service is currently unavailable. Please try again later.",
                                )
                            }
                        }

                        // Everything to do with purchasing depends on having an eligible approved
                        // vendor id. Without one, the user sees counts from the vendor summary and
                        // a link to the vendor screen instead.
                        if (approvedVleId == null) {
                            item {
                                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                                    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                        Text("Approved allocated vendor required", fontWeight = FontWeight.SemiBold)
                                        Text("Coupon purchase works only with an active allocated vendor.")
                                        // Both counts show 0 when ownVle or its summary is null.
                                        Text("Attached vendors: ${state.accountVle.ownVle?.summary?.total ?: 0}")
                                        Text("Approved vendors: ${state.accountVle.ownVle?.summary?.approved ?: 0}")
                                        Button(onClick = onOpenVle, modifier = Modifier.fillMaxWidth()) {
                                            Text("Open Allocated Vendor (VLE) Screen")
                                        }
                                    }
                                }
                            }
                        } else {
                            item {
                                CouponLine(
                                    label = "Eligible allocated vendor",
                                    value = "${approvedVleId} (${state.accountVle.ownVle?.summary?.status ?: "APPROVED"})",
                                )
                            }

                            item {
                                // The field only forwards raw text to updateQuantity. Parsing and
                                // the error message both come back through the state, so the field
                                // is in error exactly when quantityValidationError is non-null.
                                OutlinedTextField(
                                    value = state.quantityInput,
                                    onValueChange = viewModel::updateQuantity,
                                    label = { Text("Quantity (minimum 1000)") },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = state.quantityValidationError != null,
                                    supportingText = {
                                        val message = state.quantityValidationError
                                        if (message != null) {
                                            Text(message)
                                        }
                                    },
                                )
                            }

                            item {
                                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                                    Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                        // Both lines show "--" until a total can be estimated, for
                                        // example while the quantity is empty or invalid.
                                        Text("Estimated Total: ${state.estimatedTotalPaise?.let { formatPaise(it) } ?: "--"}")
                                        Text("Required amount: ${state.estimatedTotalPaise?.let { formatPaise(it) } ?: "--"}")
                                        Text("Top-up needed: ${formatPaise(state.shortfallPaise)}")
                                        Text("Breakdown shown in add money and API-backed after north-star backend calculation.")
                                        // This button only opens the confirmation dialog. Its
                                        // label switches to a Pay amount when shortfallPaise is
                                        // positive and falls back to 0 if there is no total.
                                        Button(onClick = viewModel::openConfirmDialog, enabled = state.canSubmit, modifier = Modifier.fillMaxWidth()) {
                                            Text(if (state.shortfallPaise > 0L) "Pay ${formatPaise(state.estimatedTotalPaise ?: 0L)}" else "Wallet sufficient: Submit")
                                        }
                                    }
                                }
                            }

                            // Copied to a non-null local so the Add Money lambda captures a plain
                            // Long rather than re-reading the state later.
                            val estimatedTotalPaise = state.estimatedTotalPaise
                            // The shortfall or sufficient card appears only once a total exists.
                            // With no total, this item is not added at all.
                            if (estimatedTotalPaise != null) {
                                item {
                                    if (state.shortfallPaise > 0L) {
                                        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                                            Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                                Text("Shortfall: ${formatPaise(state.shortfallPaise)}", fontWeight = FontWeight.SemiBold)
                                                Text("Top-up amount suggestion should cover estimated total.")
                                                Button(
                                                    onClick = { onAddMoney(estimatedTotalPaise, state.shortfallPaise, "coupon_purchase") },
                                                    modifier = Modifier.fillMaxWidth(),
                                                ) {
                                                    Text("Add Money")
                                                }
                                            }
                                        }
                                    } else {
                                        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                                            Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                                Text("Wallet covers total", fontWeight = FontWeight.SemiBold)
                                                Text("No top-up required. Submit coupon purchase now.")
                                                Button(onClick = viewModel::openConfirmDialog, enabled = state.canSubmit, modifier = Modifier.fillMaxWidth()) {
                                                    Text("Wallet sufficient: Submit")
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            item {
                                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                                    Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                        CouponLine(label = "Coupon price", value = couponRate?.let { formatPaise(it) } ?: "--")
                                        Button(
                                            onClick = viewModel::openConfirmDialog,
                                            enabled = state.canSubmit && couponRate != null,
                                            modifier = Modifier.fillMaxWidth(),
                                        ) {
                                            Text("Review Purchase")
                                        }
                                    }
                                }
                            }
                        }

                        // Any error that did not trigger the full-screen error view is shown here,
                        // after all the content.
                        if (state.errorMessage != null) {
                            item {
                                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                                    // This line is only reached inside the non-null check above.
                                    Text(state.errorMessage!!, modifier = Modifier.fillMaxWidth().padding(12.dp))
                                }
                            }
                        }
                    }
                }
            }
        }

        // These are read again here because the locals inside the content branch are out of scope.
        // The dialog also has to work alongside the loading and error branches.
        val approvedVleId = state.eligibleApprovedVleId
        val couponRate = state.config.rates.coupon
        val parsedQuantity = state.parsedQuantity
        val estimatedTotalPaise = state.estimatedTotalPaise
        // The dialog is drawn only when the open flag is set and the vendor, rate, quantity and
        // total are all non-null. If any of them is missing, isConfirmDialogOpen can stay true
        // with nothing on screen, which also keeps the automatic refreshes disabled.
        if (state.isConfirmDialogOpen && approvedVleId != null && couponRate != null && parsedQuantity != null && estimatedTotalPaise != null) {
            AlertDialog(
                onDismissRequest = viewModel::dismissConfirmDialog,
                title = { Text("Confirm Coupon Purchase") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("Attached allocated vendor: $approvedVleId")
                        Text("Quantity: $parsedQuantity")
                        Text("Coupon Price: ${formatPaise(couponRate)}")
                        Text("Total: ${formatPaise(estimatedTotalPaise)}")
                        // Shows the sum of both wallets. For example, a balance of 50000 paise
                        // plus a reward of 25000 paise passes 75000 to formatPaise.
                        Text("Wallet sufficient: ${formatPaise(state.balanceWalletPaise + state.rewardWalletPaise)}")
                        // The shortfall line is shown only when it is positive. Both branches
                        // repeat the same required amount, the estimated total.
                        if (state.shortfallPaise > 0L) {
                            Text("Shortfall: ${formatPaise(state.shortfallPaise)}", fontWeight = FontWeight.SemiBold)
                            Text("Top-up needed: Yes")
                            Text("Required amount: ${formatPaise(estimatedTotalPaise)}")
                        } else {
                            Text("Top-up needed: No (wallet sufficient)")
                            Text("Required amount: ${formatPaise(estimatedTotalPaise)}")
                        }
                        Text("Order will be processed by admin. Coupon delivery is asynchronous.")
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = { viewModel.submitCouponPurchase() },
                        enabled = !state.isSubmitting,
                    ) {
                        // The progress indicator replaces the label for the whole time
                        // isSubmitting is true.
                        if (state.isSubmitting) CircularProgressIndicator(modifier = Modifier.height(18.dp), strokeWidth = 2.dp)
                        else Text(if (state.shortfallPaise > 0L) "Pay ${formatPaise(state.estimatedTotalPaise ?: 0L)}" else "Wallet sufficient: Submit")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { viewModel.dismissConfirmDialog() }) { Text("Cancel") }
                },
            )
        }
    }
}

@Composable
private fun CouponLine(label: String, value: String) {
    // Places the label at the start and the value at the end of a full-width row, and aligns both
    // to the top when either one wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(value, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}
