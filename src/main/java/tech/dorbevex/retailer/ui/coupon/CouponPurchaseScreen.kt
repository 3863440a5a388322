/*
 * Renders the coupon purchase screen from the single uiState flow of CouponPurchaseViewModel and
 * sends every user action back to that view model or out through the navigation callbacks. Data
 * flows one way: state is collected, then the body picks loading, error or content, and the
 * content is built from the wallet balance, the eligible approved vendor, the quantity input and the
 * derived total and shortfall. Refreshes come from resume, polling, the toolbar and retry buttons,
 * and all of them go through refreshState. Submission is a fixed order: openConfirmDialog, then
 * confirmAndSubmit from the dialog, then a submittedOrderId that the screen consumes once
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.security.FlagSecureEffect
import tech.dorbevex.retailer.core.ui.components.DorbeVexBrandedLoader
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
    // snapshot. The State holder itself goes to the list items, which read its value when they
    // compose.
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState

    // Both automatic refresh sources are off while loading, submitting or confirming, so a
    // background reload cannot change the values shown in the open dialog. On resume, the reload
    // counts as a wallet return (a changed balance posts a notice) only when shortfallPaise is
    // positive.
    OnResumeRefreshEffect(
        enabled = !state.isLoading && !state.isSubmitting && !state.isConfirmDialogOpen,
        onResume = {
            viewModel.refreshState(silent = true, fromWalletReturn = state.shortfallPaise > 0L)
        },
    )

    // Polling passes no fromWalletReturn argument, so a tick never posts the wallet notice.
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

    // The toolbar Refresh and every retry action make a non-silent load, unlike the silent
    // automatic refreshes above.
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
                    TextButton(onClick = { viewModel.loadState() }) { Text("Refresh") }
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
                OfflineBanner(onRetry = { viewModel.loadState() })
            }

            when {
                state.isLoading -> LoadingStateView()
                // The full-screen error appears only when there is an error and neither the coupon
                // rate nor the vendor data has loaded. If either of them is present, the content
                // is still shown and the error moves to the card at the end of the list.
                state.errorMessage != null && state.config.rates.coupon == null && state.accountVle.ownVle == null -> {
                    ErrorStateView(
                        message = state.errorMessage ?: "",
                        onRetry = { viewModel.loadState() },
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
                                    Text("${stringResource(R.string.wallet_balance_label)}: ${MoneyFormatter.formatRupees(state.walletBalance)}", fontWeight = FontWeight.SemiBold)
                                    // The guide text is a fixed string and does not change with
                                    // the state.
                                    Text("Coupon guide: retailer_account -> Pay Vendor -> Approve -> Buy Coupon -> Use at Checkout")
                                }
                            }
                        }

                        // A null or blank notice hides the whole card.
                        if (!state.resumeNotice.isNullOrBlank()) {
                            item {
                                CouponResumeNoticeItem(uiState)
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
                        // vendor id. Without one, the user sees the linked VLE's approval state
                        // and a link to the vendor screen instead.
                        if (approvedVleId == null) {
                            item {
                                CouponVleRequiredItem(uiState, onOpenVle)
                            }
                        } else {
                            item {
                                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                                    CouponDetailsContent(uiState, approvedVleId, couponRate)
                                }
                            }

                            item {
                                // The field only forwards raw text to onQuantityChanged. Parsing
                                // comes back through the state, so the field is in error exactly
                                // when parsedQuantity is null, with the view model's own message.
                                val quantityValidationError =
                                    if (state.parsedQuantity == null) "Enter a valid coupon quantity between 1 and 1000." else null
                                OutlinedTextField(
                                    value = state.quantityInput,
                                    onValueChange = viewModel::onQuantityChanged,
                                    label = { Text("Quantity (1 to 1000)") },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = quantityValidationError != null,
                                    supportingText = {
                                        if (quantityValidationError != null) {
                                            Text(quantityValidationError)
                                        }
                                    },
                                )
                            }

                            item {
                                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                                    Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                        // Both lines show "--" until a total can be estimated, for
                                        // example while the quantity is empty or invalid.
                                        Text("Estimated Total: ${state.estimatedTotalPaise?.let { MoneyFormatter.formatRupees(it) } ?: "--"}")
                                        Text("Required amount: ${state.estimatedTotalPaise?.let { MoneyFormatter.formatRupees(it) } ?: "--"}")
                                        Text("Top-up needed: ${MoneyFormatter.formatRupees(state.shortfallPaise)}")
                                        Text("Breakdown shown in add money and API-backed after north-star backend calculation.")
                                        // This button only opens the confirmation dialog. Its
                                        // label (ConfirmButtonLabel) switches to a Pay amount when
                                        // shortfallPaise is positive and falls back to 0 if there
                                        // is no total.
                                        ConfirmPurchaseButtonItem(viewModel, couponRate, uiState)(this@item)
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
                                        // Quantity, total, the shortfall banner and the add-money
                                        // button with the view model's suggested top-up.
                                        OrderSummaryCardItem(estimatedTotalPaise, onAddMoney, viewModel, uiState)(this)
                                    } else {
                                        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                                            Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                                Text("Wallet covers total", fontWeight = FontWeight.SemiBold)
                                                Text("No top-up required. Submit coupon purchase now.")
                                                ConfirmPurchaseButtonItem(viewModel, couponRate, uiState)(this@item)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Any error that did not trigger the full-screen error view is shown here,
                        // after all the content.
                        if (state.errorMessage != null) {
                            item {
                                ErrorMessageCardItem(uiState)(this)
                            }
                        }
                    }
                }
            }
        }

        // The dialog also has to work alongside the loading and error branches. It is drawn only
        // when the open flag is set, and CouponConfirmDialog draws nothing unless the vendor, rate,
        // quantity and total are all non-null. If any of them is missing, isConfirmDialogOpen can
        // stay true with nothing on screen, which also keeps the automatic refreshes disabled.
        if (state.isConfirmDialogOpen) {
            CouponConfirmDialog(state, viewModel, onAddMoney)
        }
    }
}

/*
 * Shows the confirmation dialog for a coupon purchase that will be debited from the wallet,
 * reading everything from a CouponPurchaseUiState and sending user actions back to
 * CouponPurchaseViewModel. The dialog only exists while the state holds an approved VLE, a coupon
 * rate and a valid quantity. It compares the wallet balance with the total to choose between
 * offering an add-money path and allowing the debit. While a submission is in flight, dismissal, cancel and confirm are all
 * blocked.
 */

@Composable
private fun CouponConfirmDialog(
    state: CouponPurchaseUiState,
    viewModel: CouponPurchaseViewModel,
    onAddMoney: (suggestedRechargePaise: Long, minimumRechargePaise: Long, shortfallContext: String) -> Unit,
) {
    // With any of these missing the composable returns before calling AlertDialog; the screen
    // calls it only while isConfirmDialogOpen is set, so clearing that flag hides the dialog.
    val vleId = state.eligibleApprovedVleId ?: return
    val qty = state.parsedQuantity ?: return
    val unitRate = state.config.rates.coupon ?: return
    val total = state.estimatedTotalPaise ?: return
    // A tap outside or a back press is ignored while isSubmitting is true, so the dialog cannot
    // close in the middle of a debit.
    AlertDialog(
        onDismissRequest = {
            if (!state.isSubmitting) viewModel.dismissConfirmDialog()
        },
        title = { Text(stringResource(R.string.coupon_confirm_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // These row labels are literal strings, while the other texts in the dialog come
                // from string resources.
                CouponLine("Approved VLE ID", vleId)
                CouponLine("Quantity", qty.toString())
                CouponLine("Unit Rate", MoneyFormatter.formatRupees(unitRate))
                HorizontalDivider()
                CouponLine("Wallet Debit", MoneyFormatter.formatRupees(total))

                // All amounts here are in paise. For example, with a total of 10000 and a balance
                // of 7000 the check fails, the shortfall is 3000, the banner shows that amount,
                // and the confirm button stays disabled.
                val hasSufficientBalance = state.walletBalance >= total
                if (!hasSufficientBalance) {
                    val shortfall = total - state.walletBalance
                    Text(
                        text = stringResource(
                            R.string.add_money_shortfall_banner,
                            MoneyFormatter.formatRupees(shortfall),
                        ),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // The dialog is dismissed before onAddMoney runs. The first argument comes
                    // from the view model, and the minimum is recomputed from the same total and
                    // balance as the banner.
                    OutlinedButton(
                        onClick = {
                            viewModel.dismissConfirmDialog()
                            // The shortfall is the minimum top-up needed to cover this debit
                            onAddMoney(
                                viewModel.suggestedTopupPaise(),
                                total - state.walletBalance,
                                "PAN Coupon Purchase",
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The amount on the button is the view model's suggested top-up, the same
                        // value passed to onAddMoney first.
                        Text(
                            text = stringResource(
                                R.string.add_money_funds_btn,
                                MoneyFormatter.formatRupees(
                                    viewModel.suggestedTopupPaise()
                                ),
                            ),
                        )
                    }
                }

                // dialogErrorMessage is shown above the consent row and stays visible until the
                // state clears it.
                if (state.dialogErrorMessage != null) {
                    Text(
                        text = state.dialogErrorMessage,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // During submission the branded loader takes the place of the consent checkbox, so
                // consent cannot be changed while the debit is running.
                if (state.isSubmitting) {
                    DorbeVexBrandedLoader(
                        message = stringResource(R.string.processing_financial_msg),
                        compact = true,
                    )
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = state.consentChecked,
                            onCheckedChange = { viewModel.onConsentChanged(it) },
                            enabled = !state.isSubmitting,
                        )
                        Text(
                            stringResource(R.string.coupon_confirm_consent),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                // This note is always shown, whether or not a submission is running.
                Text(
                    stringResource(R.string.recharge_submit_note),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        },
        confirmButton = {
            val hasSufficientBalance = state.walletBalance >= total
            TextButton(
                onClick = { viewModel.confirmAndSubmit() },
                enabled = state.consentChecked && !state.isSubmitting && hasSufficientBalance,
            ) {
                // The debit button is enabled only when consent is checked, nothing is submitting
                // and the balance covers the total. While submitting, its label is swapped for a
                // small spinner.
                if (state.isSubmitting) CircularProgressIndicator(modifier = Modifier.size(18.dp))
                else Text(stringResource(R.string.coupon_confirm_debit_btn, MoneyFormatter.formatRupees(total)))
            }
        },
        dismissButton = {
            TextButton(
                onClick = DismissConfirmDialogRef(viewModel),
                enabled = !state.isSubmitting,
            ) { Text(stringResource(R.string.common_cancel)) }
        },
    )
}

/**
 * CouponLine draws one label/value row of the summary.
 */
@Composable
internal fun CouponLine(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // Weight 1f lets the label take up the free width, which pushes the semibold value to the
        // right edge of the full-width row.
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Label of the buttons that open the confirm dialog: the Pay amount while the wallet is short of
 * the total (0 when there is no total yet), else the submit text.
 */
@Composable
internal fun ConfirmButtonLabel(state: State<CouponPurchaseUiState>) {
    Text(if (state.value.shortfallPaise > 0L) "Pay ${MoneyFormatter.formatRupees(state.value.estimatedTotalPaise ?: 0L)}" else "Wallet sufficient: Submit")
}
