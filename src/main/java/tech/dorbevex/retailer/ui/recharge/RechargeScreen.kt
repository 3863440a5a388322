/*
 * Shows the recharge flow for a mobile or DTH category, driven entirely by the `uiState` of
 * `RechargeViewModel`, and sends every user action back through view model calls or the navigation
 * callbacks. The view model is initialized with the category first. Silent refreshes run on resume
 * and by polling only while nothing is loading, quoting, submitting or awaiting confirmation. A
 * non-blank submitted order id triggers navigation to its detail screen. A quote card and a
 * confirmation dialog both show the shortfall, which is the quote total minus the wallet balance
 * clamped at zero, and offer an add-money route before the wallet debit is confirmed.
 */
package tech.dorbevex.retailer.ui.recharge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.model.RechargeQuoteDto
import tech.dorbevex.retailer.core.security.FlagSecureEffect
import tech.dorbevex.retailer.core.ui.components.ErrorStateView
import tech.dorbevex.retailer.core.ui.components.LoadingStateView
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.components.OnResumeRefreshEffect
import tech.dorbevex.retailer.core.ui.components.DorbeVexBrandedLoader
import tech.dorbevex.retailer.core.ui.components.SmartPollingEffect
import tech.dorbevex.retailer.core.ui.components.WalletSyncStatusText
import tech.dorbevex.retailer.core.ui.theme.statusWarningContainer

@Composable
fun RechargeScreen(
    initialCategory: String,
    viewModel: RechargeViewModel,
    onOpenRechargeOrders: () -> Unit,
    onAddMoney: (suggestedTopupPaise: Long, shortfallPaise: Long, originScreen: String) -> Unit,
    onOpenOrderDetail: (String) -> Unit,
    onBack: () -> Unit
) {
    // Keyed on `initialCategory`, so `initialize` runs once per category value and not on every
    // recomposition.
    LaunchedEffect(initialCategory) { viewModel.initialize(initialCategory) }
    // The State itself goes to the pieces that read its value (error card, get-quote button, quote
    // item); everything else reads the delegated snapshot.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state by stateDelegate
    // Only the exact string "DTH" selects DTH mode. Any other category is treated as mobile, which
    // also chooses the origin label later passed to `onAddMoney`.
    val isDth = state.category == "DTH"

    // Auto-refresh data when the recharge screen is resumed mid-session.
    OnResumeRefreshEffect(
        enabled = !state.isLoading && !state.isQuoting && !state.isSubmitting && !state.isConfirmDialogOpen,
        onResume = { viewModel.refreshState(silent = true, fromWalletReturn = state.shortfallPaise > 0L) }
    )
    // Periodic silent refresh while the screen is idle
    SmartPollingEffect(
        enabled = !state.isLoading && !state.isQuoting && !state.isSubmitting && !state.isConfirmDialogOpen,
        onPoll = { viewModel.refreshState(silent = true) }
    )

    // Keyed on the order id, so this reruns only when a new id arrives. Null or blank ids do
    // nothing. The view model is told the navigation was consumed before `onOpenOrderDetail` runs.
    LaunchedEffect(state.submittedOrderId) {
        state.submittedOrderId?.takeIf { it.isNotBlank() }?.let {
            viewModel.consumeSubmittedOrderNavigation()
            onOpenOrderDetail(it)
        }
    }

    Scaffold(
        topBar = {
            RechargeTopBar(
                isDth,
                onBack,
                onOpenRechargeOrders,
                viewModel
            )
        }
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).imePadding()) {
            // The banner appears only when operators are already loaded. With an empty operator
            // list, the offline case is handled by the full-screen error view below, which
            // receives `isOffline`. The banner's retry is a non-silent refresh.
            if (state.isOffline && state.operators.isNotEmpty()) {
                OfflineBanner {
                    viewModel.refreshState()
                }
            }

            when {
                // Branch order matters. The full-screen loader and error views replace the content
                // only when no operators exist yet. Once data is present, the list stays visible
                // during reloads, and errors appear as the inline banner instead.
                state.isLoading && state.operators.isEmpty() -> LoadingStateView()
                state.errorMessage != null && state.operators.isEmpty() -> ErrorStateView(state.errorMessage.orEmpty(), state.isOffline) {
                    viewModel.refreshState()
                }
                else -> {
                    // Section order is fixed: header, operator grid, optional resume notice,
                    // number, plans, amount, footer, then the optional error, disabled and quote
                    // items, and finally a spacer.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        item { RechargeCategoryHeader(isDth, viewModel) }
                        item { RechargeOperatorGrid(state, viewModel) }

                        // Show the resume notice when there is one
                        if (!state.resumeNotice.isNullOrBlank()) {
                            item { RechargeResumeNotice(state) }
                        }

                        item { RechargeNumberInput(state, viewModel) }
                        item { RechargePlanList(viewModel, state, isDth) }
                        item { RechargeAmountInput(viewModel, isDth, state) }
                        item { RechargeFooterNote(viewModel, stateDelegate) }

                        // This is reached only when operators exist or nothing is loading, so the
                        // same error text that would have filled the screen appears here as a list
                        // item.
                        if (state.errorMessage != null) {
                            item { RechargeErrorCard(stateDelegate) }
                        }

                        // A disabled config does not hide the form. It only appends this item to
                        // the list.
                        if (!state.config.enabled) {
                            item { RechargeDisabledCta() }
                        }

                        // Show quote summary and add money shortfall selector if quote is active
                        state.quote?.let { quote ->
                            item {
                                // This item exists only while a quote is held in state. Clearing
                                // the quote removes both this section and the confirmation dialog.
                                RechargeQuoteItem(
                                    quote,
                                    viewModel,
                                    onAddMoney,
                                    isDth,
                                    stateDelegate
                                )
                            }
                        }

                        item {
                            // Keeps the last item clear of the bottom edge when the list is
                            // scrolled to its end.
                            Spacer(Modifier.height(42.dp)) // Bottom layout buffer
                        }
                    }
                }
            }
        }

        // Quote summary confirmation dialog
        state.quote?.let { quote ->
            if (state.isConfirmDialogOpen) {
                // Composed only inside the open-dialog branch, so it is active just for the
                // confirmation step and leaves composition when the dialog closes.
                FlagSecureEffect(true)
                // Choosing add money closes the dialog before leaving. The top-up passed on is the
                // view model's suggested amount, while the shortfall comes from the dialog's own
                // calculation.
                RechargeConfirmationDialog(
                    quote = quote,
                    walletBalance = state.walletBalance,
                    consentChecked = state.consentChecked,
                    isSubmitting = state.isSubmitting,
                    onConsentChanged = remember(viewModel) { ConsentChangedReference(viewModel) },
                    onAddMoney = { shortfall ->
                        viewModel.dismissConfirmDialog()
                        onAddMoney(
                            viewModel.suggestedTopupPaise(),
                            shortfall,
                            if (isDth) "DTH Recharge" else "Mobile Recharge"
                        )
                    },
                    onConfirm = remember(viewModel) { ConfirmAndSubmitReference(viewModel) },
                    onDismiss = remember(viewModel) { DismissConfirmDialogReference(viewModel) }
                )
            }
        }
    }
}

/**
 * Summarizes a quote and offers add money or proceed. Example: a total of 50000 paise with a
 * balance of 32000 gives a shortfall of 18000, which shows the banner and an add button. A balance
 * of 60000 gives -10000, which is clamped to 0, so both are hidden.
 */
@Composable
internal fun RechargeQuoteCard(
    quote: RechargeQuoteDto,
    walletBalance: Long,
    suggestedTopupPaise: Long,
    isSubmitting: Boolean,
    onAddMoney: (Long) -> Unit,
    onProceedConfirm: () -> Unit
) {
    // Amount still missing from the wallet to cover the debit
    val shortfall = (quote.total - walletBalance).coerceAtLeast(0L)
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                stringResource(R.string.recharge_quote_title),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            QuoteLine("Operator", quote.operatorName + " (" + quote.category + ")")
            QuoteLine("Subscriber", quote.number)
            QuoteLine("Plan Amount", MoneyFormatter.formatRupees(quote.amount))
            QuoteLine("Fee", MoneyFormatter.formatRupees(quote.fee))
            // The discount is printed with a leading minus sign, and the formatted value follows
            // it. The net debit line shows `quote.total` as supplied and is not recomputed from
            // the lines above.
            QuoteLine("Commission Discount", "-" + MoneyFormatter.formatRupees(quote.discount))
            HorizontalDivider()
            QuoteLine("Net Wallet Debit", MoneyFormatter.formatRupees(quote.total))
            if (shortfall > 0L) {
                Text(
                    stringResource(R.string.add_money_shortfall_banner, MoneyFormatter.formatRupees(shortfall)),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
                // Enabled only when not submitting and when the suggested top-up is positive, so a
                // zero suggestion leaves the shortfall visible but not actionable.
                Button(
                    onClick = { onAddMoney(shortfall) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSubmitting && suggestedTopupPaise > 0L
                ) {
                    Text("Add " + MoneyFormatter.formatRupees(shortfall))
                }
            }
            // Proceed checks only `isSubmitting`, so it stays enabled even when the wallet falls
            // short.
            Button(
                onClick = onProceedConfirm,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSubmitting
            ) {
                Text("Proceed")
            }
        }
    }
}

/**
 * Repeats the quote lines as a final check. The shortfall uses the same zero-clamped formula as
 * the card.
 */
@Composable
private fun RechargeConfirmationDialog(
    quote: RechargeQuoteDto,
    walletBalance: Long,
    consentChecked: Boolean,
    isSubmitting: Boolean,
    onConsentChanged: (Boolean) -> Unit,
    onAddMoney: (Long) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Amount still missing from the wallet to cover the debit
    val shortfall = (quote.total - walletBalance).coerceAtLeast(0L)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onConfirm, enabled = consentChecked && !isSubmitting) {
                // The label switches to "Processing..." while submitting, and the button stays
                // disabled for that whole time. Outside submission, it also stays disabled until
                // consent is checked.
                Text(if (isSubmitting) "Processing..." else "Confirm")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSubmitting) {
                // Cancel is disabled during submission, so the buttons cannot close the dialog
                // mid-request.
                Text("Cancel")
            }
        },
        title = { Text("Confirm Recharge") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                QuoteLine("Operator", quote.operatorName + " (" + quote.category + ")")
                QuoteLine("Subscriber", quote.number)
                QuoteLine("Plan Amount", MoneyFormatter.formatRupees(quote.amount))
                QuoteLine("Fee", MoneyFormatter.formatRupees(quote.fee))
                QuoteLine("Discount", "-" + MoneyFormatter.formatRupees(quote.discount))
                HorizontalDivider()
                QuoteLine("Net Wallet Debit", MoneyFormatter.formatRupees(quote.total))
                // Unlike the card, this add button is gated only on `isSubmitting` and not on a
                // positive suggested top-up.
                if (shortfall > 0L) {
                    Text(
                        stringResource(R.string.add_money_shortfall_banner, MoneyFormatter.formatRupees(shortfall)),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelMedium
                    )
                    OutlinedButton(
                        onClick = { onAddMoney(shortfall) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isSubmitting
                    ) {
                        Text("Add " + MoneyFormatter.formatRupees(shortfall))
                    }
                }
                // During submission, the consent checkbox is replaced by a compact loader, so
                // consent cannot be toggled while a request is in flight.
                if (isSubmitting) {
                    DorbeVexBrandedLoader(
                        stringResource(R.string.processing_financial_msg),
                        compact = true
                    )
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = consentChecked,
                            onCheckedChange = onConsentChanged,
                            enabled = !isSubmitting
                        )
                        Text(
                            stringResource(R.string.recharge_confirm_consent),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                // The submit note is shown in both states, below either the loader or the consent
                // row.
                Text(
                    stringResource(R.string.recharge_submit_note),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    )
}

/**
 * Renders one label and value pair, with the label at the left edge and the semibold value pushed
 * to the right by `SpaceBetween`.
 */
@Composable
private fun QuoteLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(value, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Top bar: the category's title, a back arrow, the recharge order history and a full refresh.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RechargeTopBar(
    isDth: Boolean,
    onBack: () -> Unit,
    onOpenOrders: () -> Unit,
    viewModel: RechargeViewModel
) {
    TopAppBar(
        title = { Text(stringResource(if (isDth) R.string.recharge_dth_title else R.string.recharge_mobile_title)) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
            }
        },
        actions = {
            IconButton(onClick = onOpenOrders) {
                Icon(Icons.Filled.History, contentDescription = stringResource(R.string.orders_history_action))
            }
            IconButton(onClick = { viewModel.refreshState() }) {
                Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
            }
        }
    )
}

/**
 * Mobile / DTH switch. Switching filters the operators already loaded and clears the number and
 * any quote.
 */
@Composable
private fun RechargeCategoryHeader(isDth: Boolean, viewModel: RechargeViewModel) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(
            selected = !isDth,
            onClick = { viewModel.switchCategory("MOBILE") },
            label = { Text("Mobile") }
        )
        FilterChip(
            selected = isDth,
            onClick = { viewModel.switchCategory("DTH") },
            label = { Text("DTH") }
        )
    }
}

/**
 * The category's operators as chips; the selected one is highlighted. An operator the server marks
 * disabled stays selectable and is labelled unavailable, so the quote step can say so.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RechargeOperatorGrid(state: RechargeUiState, viewModel: RechargeViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            stringResource(R.string.recharge_select_operator),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
        if (state.operators.isEmpty()) {
            Text(
                "No operators available.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            state.operators.forEach { operator ->
                FilterChip(
                    selected = operator.code == state.selectedOperatorCode,
                    onClick = { viewModel.selectOperator(operator.code) },
                    label = { Text(if (operator.enabled) operator.name else operator.name + " (unavailable)") }
                )
            }
        }
    }
}

/** Notice after a silent refresh on return from adding money (balance or quote refreshed). */
@Composable
private fun RechargeResumeNotice(state: RechargeUiState) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = statusWarningContainer)
    ) {
        Text(
            state.resumeNotice.orEmpty(),
            modifier = Modifier.padding(14.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/** Mobile number or DTH subscriber ID; the view model keeps digits only and caps the length. */
@Composable
private fun RechargeNumberInput(state: RechargeUiState, viewModel: RechargeViewModel) {
    val isDth = state.category == "DTH"
    OutlinedTextField(
        value = state.subscriberNumber,
        onValueChange = viewModel::onSubscriberNumberChanged,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(if (isDth) R.string.recharge_number_dth else R.string.recharge_number_mobile)) },
        keyboardOptions = KeyboardOptions(keyboardType = if (isDth) KeyboardType.Number else KeyboardType.Phone),
        singleLine = true
    )
}

/**
 * No plans API exists, so this offers a few common amounts as chips; a tap fills the amount field.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RechargePlanList(viewModel: RechargeViewModel, state: RechargeUiState, isDth: Boolean) {
    val amounts = if (isDth) listOf("200", "300", "500", "1000") else listOf("199", "299", "479", "719")
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        amounts.forEach { rupees ->
            FilterChip(
                selected = state.amountInput.trim() == rupees,
                onClick = { viewModel.onAmountChanged(rupees) },
                label = { Text("₹$rupees") }
            )
        }
    }
}

/** Amount in rupees, with the configured range below it; it is checked when a quote is asked for. */
@Composable
private fun RechargeAmountInput(viewModel: RechargeViewModel, isDth: Boolean, state: RechargeUiState) {
    OutlinedTextField(
        value = state.amountInput,
        onValueChange = viewModel::onAmountChanged,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.recharge_amount)) },
        supportingText = {
            Text(
                (if (isDth) "DTH" else "Mobile") + " recharge: " +
                    MoneyFormatter.formatRupees(state.config.minAmount) + " to " +
                    MoneyFormatter.formatRupees(state.config.maxAmount)
            )
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true
    )
}

/** The get-quote button, then the wallet balance it will be debited from and its sync status. */
@Composable
private fun LazyItemScope.RechargeFooterNote(viewModel: RechargeViewModel, state: State<RechargeUiState>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        RechargeButton(viewModel, state)
        Text(
            stringResource(R.string.wallet_balance_label) + ": " + MoneyFormatter.formatRupees(state.value.walletBalance),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold
        )
        WalletSyncStatusText(isOffline = state.value.isOffline, lastUpdatedLabel = state.value.lastUpdatedLabel)
    }
}

/** Shown when the recharge config is off; the get-quote button is disabled too. */
@Composable
private fun RechargeDisabledCta() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
    ) {
        Text(
            stringResource(R.string.recharge_unavailable_banner),
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
