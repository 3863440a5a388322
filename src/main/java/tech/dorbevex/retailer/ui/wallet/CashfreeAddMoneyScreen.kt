/*
 * Renders the wallet top-up screen from a single CashfreeViewModel state flow and sends every user
 * action back to that view model. Data flows one way: the view model publishes a state snapshot,
 * the composables read from it, and button, field and chip callbacks call view-model methods that
 * publish the next snapshot. Silent status refreshes on resume and by polling keep an in-flight
 * top-up current without showing the full loader. The active top-up's state string decides which
 * card, banners and actions appear. It also decides whether the amount form is offered at all.
 */
package tech.dorbevex.retailer.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.CashfreeTopupDto
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.security.FlagSecureEffect
import tech.dorbevex.retailer.core.ui.components.LoadingStateView
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.components.OnResumeRefreshEffect
import tech.dorbevex.retailer.core.ui.components.DorbeVexBrandedLoader
import tech.dorbevex.retailer.core.ui.components.SmartPollingEffect
import tech.dorbevex.retailer.core.ui.theme.brandOrbitalOrange
import tech.dorbevex.retailer.core.ui.theme.statusSuccess
import tech.dorbevex.retailer.core.ui.theme.statusSuccessContainer
import tech.dorbevex.retailer.ui.dashboard.StatusPill

/**
 * Cashfree top-up screen.
 *
 * Shows the wallet balance, a return-to-service strip when [CashfreeUiState.canReturnToService]
 * is set (or a shortfall hint when a return label and a prefill shortfall are known), the active
 * top-up card, and — while no top-up is in progress — the amount field, quick chips and the pay
 * button. Status banners and error messages are shown below.
 *
 * The status is refreshed silently on resume and by polling while nothing is loading or
 * submitting. An [OfflineBanner] appears at the top whenever the state reports offline; the
 * loaded content stays visible underneath.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun CashfreeAddMoneyScreen(viewModel: CashfreeViewModel, onBack: () -> Unit) {
    FlagSecureEffect(true)
    // Every emission from uiState recomposes the screen, and all branches below read this one
    // snapshot, so the visible sections always agree with each other. The State itself is handed
    // to the balance, banner and error pieces, which read its value.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state by stateDelegate

    // The resume refresh and the polling below share the same enabled condition, so no silent
    // refresh is started while a full load or a submit is running. Wrapping the lambda in
    // remember(viewModel) keeps its identity stable across recompositions, so the effect does not
    // see a new callback on every state change.
    OnResumeRefreshEffect(
        enabled = !state.isLoading && !state.isSubmitting,
        onResume = remember(viewModel) { { viewModel.refreshStatus(silent = true) } },
    )

    SmartPollingEffect(
        enabled = !state.isLoading && !state.isSubmitting,
        onPoll = remember(viewModel) { { viewModel.refreshStatus(silent = true) } },
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.title_cashfree_topup)) },
                navigationIcon = { BackIconButton(onBack) },
                actions = { RefreshIconButton(viewModel) },
            )
        },
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner).imePadding()) {
            // Offline banner sits above the content; the content stays visible.
            if (state.isOffline) {
                // Retry calls loadStatus, a full refresh, rather than the silent refreshStatus used
                // by resume and polling.
                OfflineBanner(
                    onRetry = remember(viewModel) { loadStatusFunction(viewModel) },
                )
            }

            // While loading, the whole scrollable body is replaced by the loading view. The
            // offline banner above it stays in place.
            if (state.isLoading) {
                LoadingStateView()
            } else {
                // The body scrolls, and the outer column applies imePadding, so the amount field
                // and pay button can still be reached when the keyboard is open.
                Column(
                    modifier =
                        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    Card(Modifier.fillMaxWidth()) {
                        WalletBalanceColumn(stateDelegate)
                    }

                    // The when has no else branch, so neither card is shown when both conditions
                    // fail. The return card takes priority: with canReturnToService true and a
                    // 500-paise shortfall, only the return card appears.
                    when {
                        state.canReturnToService ->
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors =
                                    CardDefaults.cardColors(
                                        containerColor = statusSuccessContainer,
                                    ),
                            ) {
                                ReturnToServiceContent(onBack = onBack, state = state)
                            }
                        // The shortfall is held in paise. A zero or negative value hides this hint
                        // even when a return label is present.
                        state.returnServiceLabel.isNotBlank() && state.prefillShortfallPaise > 0L ->
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors =
                                    CardDefaults.cardColors(
                                        containerColor = MaterialTheme.colorScheme.secondaryContainer,
                                    ),
                            ) {
                                PrefillShortfallContent(state)
                            }
                    }

                    val active = state.activeTopup
                    // The card is shown for five states, ADMIN_RELEASED included. Any other state,
                    // or a null top-up, shows no card.
                    if (active != null && active.state in setOf("CREATING", "ACTIVE", "UNCONFIRMED", "TERMINATION_REQUESTED", "ADMIN_RELEASED")) {
                        ActiveTopupCard(
                            dto = active,
                            isSubmitting = state.isSubmitting,
                            onResumeSdk = remember(viewModel) { viewModel::resumeCheckoutIfActive },
                            onCheckStatus = remember(viewModel, active) { { viewModel.verifyTopup(active.id) } },
                            onCancel = remember(viewModel) { viewModel::cancelTopup },
                        )
                    }

                    // ADMIN_RELEASED is left out here, unlike the card check above, so a released
                    // top-up shows its card and the amount form together. For the other four
                    // in-progress states the form is hidden, which keeps a second top-up from
                    // being started.
                    val hasActive = active != null && active.state in setOf("CREATING", "ACTIVE", "UNCONFIRMED", "TERMINATION_REQUESTED")
                    if (!hasActive) {
                        // Raw text goes straight to the view model. The Decimal keyboard only
                        // suggests digits and does not filter the input, so any parsing or
                        // validation happens in startTopup.
                        OutlinedTextField(
                            value = state.amountInput,
                            onValueChange = remember(viewModel) { viewModel::onAmountInputChanged },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(R.string.amount_rupees_label)) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true,
                        )

                        FlowRow(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // FlowRow wraps the chips onto further lines when they do not fit the
                            // screen width.
                            ShortfallChips(viewModel, state)
                        }

                        // While submitting, the loader replaces the pay button entirely, so it
                        // cannot be tapped again until isSubmitting clears.
                        if (state.isSubmitting) {
                            Card(Modifier.fillMaxWidth()) {
                                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                    DorbeVexBrandedLoader(message = stringResource(R.string.creating_topup))
                                }
                            }
                        } else {
                            // The button is enabled only when the config is both enabled and
                            // configured. If either flag is false, it stays visible but disabled.
                            Button(
                                onClick = remember(viewModel) { viewModel::startTopup },
                                modifier = Modifier.fillMaxWidth().height(52.dp),
                                enabled = state.config.enabled && state.config.configured,
                                shape = RoundedCornerShape(14.dp),
                                // Single consistent brand orbital-orange for the payment CTA.
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = brandOrbitalOrange,
                                    contentColor = Color.White,
                                ),
                            ) {
                                Icon(Icons.Default.Payment, contentDescription = null)
                                Spacer(Modifier.width(8.dp))
                                Text(stringResource(R.string.pay_with_cashfree))
                            }
                        }
                    }

                    // The banner value itself is not used here; being non-null only decides
                    // whether the card appears, and StatusBannerText reads what it needs from
                    // state.
                    state.statusBanner?.let {
                        Card(
                            colors =
                                CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.secondaryContainer,
                                ),
                        ) {
                            StatusBannerText(stateDelegate)
                        }
                    }

                    // This card gates on errorMessage in the same way. It is independent of the
                    // status banner, so both cards can be shown at once.
                    state.errorMessage?.let {
                        Card(
                            colors =
                                CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.errorContainer,
                                ),
                        ) {
                            ErrorMessageText(stateDelegate)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Card for the active top-up: amount and state, the full order reference with a one-tap copy,
 * a loader while the payment is being verified, state-specific banners, and the resume, status
 * check and cancel actions.
 */
@Composable
private fun ActiveTopupCard(
    dto: CashfreeTopupDto,
    isSubmitting: Boolean,
    onResumeSdk: () -> Unit,
    onCheckStatus: () -> Unit,
    onCancel: () -> Unit,
) {
    // The clipboard is read from the composition local so that the copy action uses the platform
    // clipboard of the current context.
    val clipboard = LocalClipboardManager.current
    // Keyed on dto.id, so the copied confirmation resets to false when a different top-up is
    // shown. For the same top-up it stays true after the first tap.
    var copied by remember(dto.id) { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
            ),
    ) {
        // All sections of the card stack in this column and are spaced by 10dp, so rows that are
        // hidden by state checks leave no gaps.
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The amount comes from the dto, not from the amount field, so it reflects what
                // the server holds for this top-up.
                Text(
                    MoneyFormatter.formatRupees(dto.amount),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                // The pill receives the raw state string, the same value the checks below compare
                // against.
                StatusPill(dto.state)
            }
            // Order reference (shown in full) with a copy action.
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // weight(1f) lets a long order id wrap inside the remaining width, so the copy
                // button is never pushed off the row.
                Text(
                    "Order Ref: ${dto.id}",
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.weight(1f),
                )
                TextButton(
                    onClick = {
                        clipboard.setText(AnnotatedString(dto.id))
                        copied = true
                    },
                ) {
                    Icon(Icons.Default.ContentCopy, contentDescription = "Copy")
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.copy))
                }
            }
            if (copied) {
                Text(
                    stringResource(R.string.reference_copied),
                    style = MaterialTheme.typography.labelSmall,
                    color = statusSuccess,
                )
            }
            // isSubmitting also disables the resume, status check and cancel buttons below, so no
            // second request can start while this loader is visible.
            if (isSubmitting) {
                DorbeVexBrandedLoader(message = stringResource(R.string.verifying_payment_msg), compact = true)
            }

            // Only UNCONFIRMED and ADMIN_RELEASED get an explanatory banner. CREATING, ACTIVE and
            // TERMINATION_REQUESTED show none.
            if (dto.state == "UNCONFIRMED") {
                Text(
                    stringResource(R.string.cashfree_unconfirmed_banner),
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else if (dto.state == "ADMIN_RELEASED") {
                Text(
                    stringResource(R.string.cashfree_released_banner),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // Resume the payment session while the top-up is ACTIVE and has a session id.
            if (dto.state == "ACTIVE" && !dto.paymentSessionId.isNullOrBlank()) {
                // A null or blank paymentSessionId hides this button even when the state is
                // ACTIVE, because there is no session to resume.
                Button(
                    onClick = onResumeSdk,
                    enabled = !isSubmitting,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.resume_payment_session))
                }
            }

            // Status check, plus cancel while the top-up is ACTIVE.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The status check is offered for every state that reaches this card. When the
                // cancel button is absent, its weight makes it fill the whole row.
                OutlinedButton(
                    onClick = onCheckStatus,
                    enabled = !isSubmitting,
                    modifier = Modifier.weight(1f),
                ) {
                    Icon(Icons.Default.Refresh, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.check_payment_status))
                }
                // Cancel is offered only for ACTIVE. For CREATING, UNCONFIRMED,
                // TERMINATION_REQUESTED and ADMIN_RELEASED, the only action left is the status
                // check.
                if (dto.state == "ACTIVE") {
                    OutlinedButton(
                        onClick = onCancel,
                        enabled = !isSubmitting,
                        modifier = Modifier.weight(1f),
                    ) {
                        Icon(Icons.Default.Close, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.cancel_topup))
                    }
                }
            }
        }
    }
}

/**
 * Content of the green return card: the wallet now covers what the calling service needed, so the
 * user is offered the way back to it. Back pops this screen, which returns to that service.
 */
@Composable
private fun ReturnToServiceContent(onBack: () -> Unit, state: CashfreeUiState) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            stringResource(R.string.wallet_ready_return),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = statusSuccess,
        )
        Text(
            "Wallet Balance: ${MoneyFormatter.formatRupees(state.walletBalance)}",
            style = MaterialTheme.typography.bodyMedium,
        )
        Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
            Text("Return to ${state.returnServiceLabel}")
        }
    }
}

/**
 * Content of the shortfall hint: which service sent the user here and how much it is short by.
 */
@Composable
private fun PrefillShortfallContent(state: CashfreeUiState) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            state.returnServiceLabel,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            stringResource(R.string.add_money_shortfall_banner, MoneyFormatter.formatRupees(state.prefillShortfallPaise)),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Quick amount chips for the amount field. A known shortfall comes first, raised to the gateway
 * minimum as the suggested top-up is; then a few round amounts up to the gateway maximum. A tap
 * writes the amount into the field through the view model.
 */
@Composable
private fun ShortfallChips(viewModel: CashfreeViewModel, state: CashfreeUiState) {
    val amounts = buildList {
        if (state.prefillShortfallPaise > 0L) add(state.prefillShortfallPaise.coerceAtLeast(state.config.minAmount))
        addAll(listOf(50_000L, 100_000L, 200_000L, 500_000L).filter { it <= state.config.maxAmount })
    }.distinct()
    amounts.forEach { paise ->
        val input = viewModel.formatPaiseAsEditableRupees(paise)
        FilterChip(
            selected = state.amountInput.trim() == input,
            onClick = { viewModel.onAmountInputChanged(input) },
            label = { Text(MoneyFormatter.formatRupees(paise)) },
        )
    }
}
