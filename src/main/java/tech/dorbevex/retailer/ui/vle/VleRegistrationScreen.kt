/*
 * Renders the VLE registration screen from the view model's uiState. It shows one of three things:
 * the existing VLE account, a pending order that blocks registration, or a three-step registration
 * wizard. The collected state decides what is shown. User actions go either to view model methods
 * or to navigation callbacks supplied by the caller. Refreshes run on resume and by polling, and
 * both pause while a load, preview or submission is in flight. When a submission produces an order
 * id, the screen clears it in the view model and opens that order's detail.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.model.VleRecordDto
import tech.dorbevex.retailer.core.security.FlagSecureEffect
import tech.dorbevex.retailer.core.ui.components.ErrorStateView
import tech.dorbevex.retailer.core.ui.components.LoadingStateView
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.components.OnResumeRefreshEffect
import tech.dorbevex.retailer.core.ui.components.SmartPollingEffect
import tech.dorbevex.retailer.core.ui.components.WalletSyncStatusText
import tech.dorbevex.retailer.core.ui.theme.statusSuccess
import tech.dorbevex.retailer.core.ui.theme.statusSuccessContainer
import tech.dorbevex.retailer.core.ui.theme.statusWarning
import tech.dorbevex.retailer.core.ui.theme.statusWarningContainer
import tech.dorbevex.retailer.ui.dashboard.StatusPill

/**
 * The contact OTP and add-money callbacks are not called here; they are only forwarded to the step
 * composables.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VleRegistrationScreen(
    viewModel: VleRegistrationViewModel,
    onOpenOrderDetail: (String) -> Unit,
    onOpenVleOrders: () -> Unit,
    onVerifyContactOtp: (String, String, Boolean) -> Unit,
    onAddMoney: (Long, Long, String) -> Unit,
    onBack: () -> Unit,
) {
    // Enabled unconditionally, so it does not depend on any field of the state.
    FlagSecureEffect(enabled = true)
    // The State holder itself goes to reloadState and to the list items, which read its value
    // when they run.
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    // Registration flow is active only when the account has no VLE and no pending order blocks it.
    val isRegistering = !state.accountVle.hasVle && state.accountVle.blockingOrder == null
    // Stepping back inside the wizard needs step 2 or later and no submission in progress; at step
    // 1 the BackHandler below is disabled, so system back falls through to the enclosing handler.
    val canGoBackStep = isRegistering && state.currentStep > 1 && !state.isSubmitting

    // While enabled, system back moves to the previous wizard step instead of leaving the screen.
    BackHandler(enabled = canGoBackStep) {
        viewModel.goBackStep()
    }

    // Runs only when nothing is loading, previewing or submitting.
    OnResumeRefreshEffect(
        enabled = !state.isLoading && !state.isPreviewing && !state.isSubmitting,
    ) {
        // On resume the reload counts as a wallet return when step 3 shows a shortfall (see
        // reloadState), unlike the plain refresh used by polling.
        reloadState(viewModel, uiState)
    }

    // Polling has stricter conditions than the resume refresh: it also pauses while a mobile or
    // email OTP is being sent.
    SmartPollingEffect(
        enabled =
            !state.isLoading &&
                !state.isPreviewing &&
                !state.isSubmitting &&
                !state.isSendingMobileOtp &&
                !state.isSendingEmailOtp,
    ) {
        viewModel.loadState(silent = true)
    }

    // Keyed on the id, so the effect restarts whenever it changes; a null id returns at once.
    LaunchedEffect(state.submittedOrderId) {
        val submittedOrderId = state.submittedOrderId ?: return@LaunchedEffect
        // Consuming first clears the id, so the restart that follows sees null and does not open
        // the detail a second time.
        viewModel.consumeSubmittedOrder()
        onOpenOrderDetail(submittedOrderId)
    }

    // The title switches to the account view whenever hasVle is true.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (state.accountVle.hasVle) {
                            "My VLE Account"
                        } else {
                            "VLE Registration"
                        },
                    )
                },
                navigationIcon = {
                    val stepBackAvailable = isRegistering && state.currentStep > 1 && !state.isSubmitting
                    val backNavigationEnabled =
                        stepBackAvailable || (!state.isSubmitting && state.accountVle.blockingOrder == null)
                    IconButton(
                        enabled = backNavigationEnabled,
                        onClick = {
                            if (stepBackAvailable) {
                                // Example: at step 2, not submitting, the button steps back in the
                                // wizard. If a blocking order exists, isRegistering is false, and
                                // the button is disabled unless a submission is not running and no
                                // order blocks.
                                viewModel.goBackStep()
                            } else {
                                // Reached at step 1, or when the account already has a VLE; never
                                // while a submission runs or a blocking order exists, because the
                                // button is then disabled.
                                onBack()
                            }
                        },
                    ) {
                        Icon(Icons.Outlined.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (state.accountVle.hasVle) {
                        TextButton(onClick = onOpenVleOrders) {
                            Text("Orders")
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier =
                Modifier.fillMaxSize()
                    .padding(padding)
                    .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (state.isOffline) {
                // The offline retry reloads without the wallet-return flag.
                OfflineBanner({ viewModel.loadState(silent = true) })
            }
            if (state.isLoading) {
                LoadingStateView()
            } else if (state.errorMessage != null && state.user == null) {
                ErrorStateView(
                    message = state.errorMessage.orEmpty(),
                    isOffline = state.isOffline,
                    onRetry = { viewModel.loadState(silent = false) },
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        WalletAndFeeCard(
                            walletBalance = state.walletBalance,
                            vleFee = state.config.rates.vle,
                            lastUpdatedLabel = state.lastUpdatedLabel,
                            isOffline = state.isOffline,
                        )
                    }
                    // Added in addition to the content below; a missing VLE rate does not stop the
                    // wizard from rendering.
                    if (!state.config.servicesAvailable || state.config.rates.vle == null) {
                        item {
                            ServiceUnavailableCard("VLE registration")
                        }
                    }
                    // This elvis chain picks exactly one branch. let returns the Unit from item,
                    // which is non-null, so the later branches are skipped. An ownVle that is
                    // present while hasVle is false is ignored, and the chain moves on to the
                    // blocking order, then the wizard.
                    state.accountVle.ownVle?.takeIf { state.accountVle.hasVle }?.let { ownVle ->
                        item {
                            // The card's Check Approval button asks the server for the approval
                            // state (vle/status) through checkApprovalStatus.
                            VleLinkedCardItem(model = viewModel, dto = ownVle, state = uiState)
                        }
                    } ?: state.accountVle.blockingOrder?.let { blockingOrder ->
                        item {
                            BlockingVleOrderItem(blockingOrder, onOpenOrderDetail)
                        }
                    } ?: run {
                        item {
                            StepIndicatorItem(uiState)
                        }
                        // Any step other than 1 or 2, including values above 3, renders the payout
                        // step.
                        when (state.currentStep) {
                            1 ->
                                item {
                                    Step1ContactItem(
                                        state = uiState,
                                        model = viewModel,
                                        onVerifyContactOtp = onVerifyContactOtp,
                                    )
                                }
                            2 ->
                                item {
                                    Step2ApplicantItem(uiState, viewModel)
                                }
                            else ->
                                item {
                                    Step3ReviewItem(uiState, viewModel, onAddMoney)
                                }
                        }
                    }
                    // Shown whenever errorMessage is set, so it can appear together with the
                    // account, blocking-order or wizard content.
                    if (state.errorMessage != null) {
                        item {
                            ErrorCardItem(uiState)
                        }
                    }
                }
            }
        }
    }
}

/*
 * Small parts the screen and its steps call: the unavailable-service card, the label/value row of
 * the review summary and the blocking-order card.
 */

// Shown above the content when the service is off or no VLE rate is configured; the text matches
// the view model's own message for that case.
@Composable
private fun ServiceUnavailableCard(serviceName: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = statusWarningContainer),
    ) {
        Text(
            text = "$serviceName service is temporarily unavailable.",
            modifier = Modifier.padding(14.dp),
            color = statusWarning,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// One label/value row of the review summary; a long value wraps at the end of the row.
@Composable
private fun SummaryLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(
            value,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * The pending VLE registration order that blocks a new one: reference, status, the order's message
 * when it has one, and a button that opens the order.
 */
@Composable
internal fun BlockingVleOrderCard(
    orderReference: String,
    status: String,
    message: String,
    onOpenOrder: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = statusWarningContainer),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(R.string.vle_blocking_title),
                    style = MaterialTheme.typography.titleMedium,
                    color = statusWarning,
                    fontWeight = FontWeight.Bold,
                )
                StatusPill(status)
            }
            Text("Order: $orderReference", fontWeight = FontWeight.SemiBold)
            if (message.isNotBlank()) {
                Text(message, style = MaterialTheme.typography.bodyMedium)
            }
            OutlinedButton(
                onClick = onOpenOrder,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.vle_view_order))
            }
        }
    }
}

/*
 * Shows parts of the VLE registration screen: a card with the wallet balance and registration fee
 * side by side, plus the wallet's sync status below them. It also has a helper that asks the view
 * model to reload the screen state. The helper reads the state snapshot at call time, so it needs
 * the live State holder rather than a single value.
 */

// Reloads the screen state; the wallet is refreshed too when step 3 shows a shortfall.
private fun reloadState(
    viewModel: VleRegistrationViewModel,
    state: State<VleRegistrationUiState>
) {
    // Both conditions are read from state.value when the call runs. For example, step 3 with
    // shortfallPaise 500 passes true, while step 3 with 0 passes false, and so does step 2 with
    // any shortfall.
    viewModel.loadState(true, state.value.currentStep == 3 && state.value.shortfallPaise > 0L)
}

/**
 * Stateless, since everything shown comes from its parameters; callers update it by passing new
 * values.
 */
@Composable
private fun WalletAndFeeCard(
    walletBalance: Long,
    vleFee: Long?,
    lastUpdatedLabel: String?,
    isOffline: Boolean
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = stringResource(R.string.wallet_balance_label),
                        style = MaterialTheme.typography.labelMedium
                    )
                    Text(
                        text = MoneyFormatter.formatRupees(walletBalance),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
                // End alignment keeps the fee label and amount flush right, opposite the balance
                // column.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                    Text(
                        text = "Registration Fee",
                        style = MaterialTheme.typography.labelMedium
                    )
                    // A null fee shows "N/A" instead of a formatted amount.
                    Text(
                        text = vleFee?.let { MoneyFormatter.formatRupees(it) } ?: "N/A",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // Sits below the row, outside it, so the status line spans the card's full width under
            // both amounts.
            WalletSyncStatusText(
                isOffline = isOffline,
                lastUpdatedLabel = lastUpdatedLabel
            )
        }
    }
}

/*
 * Renders a labelled header for a three-step registration flow, pairing a localized step title
 * with a progress bar that tracks the step number.
 */

// Shows the current step's title above a progress bar filled to currentStep / 3.
@Composable
internal fun StepIndicatorBar(currentStep: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Any step other than 1 or 2, including 0, negative values or values above 3, falls back
        // to the third title.
        val stepTitle = when (currentStep) {
            1 -> R.string.vle_step_1_title
            2 -> R.string.vle_step_2_title
            else -> R.string.vle_step_3_title
        }
        Text(
            text = stringResource(stepTitle),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // Step 2 gives 2 / 3f, about 0.67, and the float divisor keeps this from truncating to 0
        // as integer division would.
        LinearProgressIndicator(
            progress = { currentStep / 3f },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/*
 * Renders the first step of the VLE registration flow as Compose UI, reading everything from one
 * VleRegistrationUiState snapshot and holding no state of its own. Taps on the mobile and email
 * buttons go out through onVerifyContactOtp as a channel tag ("MOBILE" or "EMAIL"), the contact
 * value and a boolean flag. The final button calls VleRegistrationViewModel.proceedFromStep1
 * directly. Because every label, pill and enabled flag is derived from the state, the section
 * updates when a new state is passed in.
 */

// Draws the first step's contact verification section: the registered mobile and email
// cards with their verify buttons, and the button that moves on to the next step.
@Composable
internal fun Step1ContactVerificationSection(
    state: VleRegistrationUiState,
    model: VleRegistrationViewModel,
    onVerifyContactOtp: (String, String, Boolean) -> Unit,
) {
    // The two contact cards and the next-step button are stacked with 12dp between them.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("Registered Mobile", style = MaterialTheme.typography.labelMedium)
                            Text(state.registeredMobile.ifBlank { "Not set" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                            // The ID hint shows only when the mobile string has exactly 10
                            // characters, so a blank or partly entered number shows no ID; for
                            // example "0123456789" yields "SB0123456789".
                            if (state.registeredMobile.length == 10) {
                                Text("VLE ID to register: SB${state.registeredMobile}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        // The pill shows only one of two texts, driven solely by the
                        // mobileVerified boolean.
                        StatusPill(if (state.mobileVerified) "VERIFIED" else "PENDING")
                    }
                    // While unverified, the flag passed is whether the mobile is blank: "" sends
                    // true and "0123456789" sends false.
                    if (!state.mobileVerified) {
                        Button(
                            onClick = { onVerifyContactOtp("MOBILE", state.registeredMobile, state.registeredMobile.isBlank()) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Send SMS OTP") }
                    } else {
                        // Once verified, the reset button always passes true, whatever the mobile
                        // value holds.
                        OutlinedButton(
                            onClick = { onVerifyContactOtp("MOBILE", state.registeredMobile, true) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Reset SMS OTP") }
                    }
                }
            }
            // The email card mirrors the mobile card but has no ID hint.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("Registered Email", style = MaterialTheme.typography.labelMedium)
                            Text(state.registeredEmail.ifBlank { "Not set" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        }
                        StatusPill(if (state.emailVerified) "VERIFIED" else "PENDING")
                    }
                    // The flag follows the same rule as for mobile: it is true for a blank email
                    // while unverified, and always true after verification.
                    if (!state.emailVerified) {
                        Button(
                            onClick = { onVerifyContactOtp("EMAIL", state.registeredEmail, state.registeredEmail.isBlank()) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Send Email OTP") }
                    } else {
                        OutlinedButton(
                            onClick = { onVerifyContactOtp("EMAIL", state.registeredEmail, true) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Reset Email OTP") }
                    }
                }
            }

            // All five conditions must hold to enable the button. For example, with both contacts
            // verified but config.rates.vle null, it stays disabled.
            Button(
                onClick = model::proceedFromStep1,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = state.mobileVerified && state.emailVerified && !state.isPreviewing && state.config.servicesAvailable && state.config.rates.vle != null,
            ) {
                // While previewing, the spinner replaces the label. The button is also disabled
                // then, so proceedFromStep1 cannot be triggered again until isPreviewing clears.
                if (state.isPreviewing) CircularProgressIndicator(strokeWidth = 2.dp)
                else Text("Next: Applicant & KYC Details")
            }
        }

}

/*
 * Renders the second step of a registration form: a card of read-only contact details, editable
 * applicant and KYC fields, and Back and confirm buttons. Every field shows a value read from
 * VleRegistrationUiState and passes each edit to a matching VleRegistrationViewModel handler. The
 * model updates the state, and recomposition then shows the new value, so the screen itself holds
 * no form state. The isPreviewing flag drives both buttons: while it is true, both are disabled
 * and the confirm button shows a spinner instead of its label.
 */

/**
 * Internal, so the Step2ApplicantItem list item in this package can show this step.
 */
@Composable
internal fun Step2ApplicantKycFormSection(state: VleRegistrationUiState, model: VleRegistrationViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
            ),
        ) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Auto-filled Verified Contacts", style = MaterialTheme.typography.labelMedium)
                // The ID line is built by putting "SB" in front of registeredMobile and then
                // repeating the bare number. For example, a mobile of 9000000001 shows "VLE ID:
                // SB9000000001 · 9000000001".
                Text(
                    text = "VLE ID: SB${state.registeredMobile} · ${state.registeredMobile}",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // Shown as plain text, so the user cannot edit the email on this step.
                Text(state.registeredEmail, style = MaterialTheme.typography.bodySmall)
            }
        }

        // This is a controlled field. Typed text appears only after onFullNameChanged updates
        // state.fullName, and the shop name and location fields below follow the same pattern.
        OutlinedTextField(
            value = state.fullName,
            onValueChange = model::onFullNameChanged,
            label = { Text(stringResource(R.string.vle_kyc_full_name)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        OutlinedTextField(
            value = state.shopName,
            onValueChange = model::onShopNameChanged,
            label = { Text(stringResource(R.string.vle_kyc_shop_name)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        OutlinedTextField(
            value = state.location,
            onValueChange = model::onLocationChanged,
            label = { Text(stringResource(R.string.vle_kyc_location)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // The options come from state.config.states, and the chosen entry is stored as stateCode
        // rather than as a display name.
        StateDropdownField(
            states = state.config.states,
            selected = state.stateCode,
            onSelectState = model::onStateSelected,
        )
        // KeyboardType.Number only sets which on-screen keyboard appears. The field itself does
        // not reject non-digit text, for example pasted letters.
        OutlinedTextField(
            value = state.pinCode,
            onValueChange = model::onPinCodeChanged,
            label = { Text(stringResource(R.string.vle_kyc_pin_code)) },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        OutlinedTextField(
            value = state.aadhaar,
            onValueChange = model::onAadhaarChanged,
            label = { Text(stringResource(R.string.vle_kyc_aadhaar_number)) },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        // KeyboardCapitalization.Characters only asks the keyboard for capital letters. It does
        // not change the case of text that reaches onPanChanged.
        OutlinedTextField(
            value = state.pan,
            onValueChange = model::onPanChanged,
            label = { Text(stringResource(R.string.vle_kyc_pan_number)) },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            singleLine = true,
        )

        // The weights 1 and 2 give Back one third of the row's width and the confirm button two
        // thirds.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Disabled during a preview, so the user cannot move back while proceedFromStep2 is
            // still working.
            OutlinedButton(
                onClick = model::goBackStep,
                enabled = !state.isPreviewing,
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
            ) {
                Text(stringResource(R.string.action_back))
            }
            // Disabling this button while isPreviewing is true keeps it from being tapped again
            // while a preview is already running.
            Button(
                onClick = model::proceedFromStep2,
                enabled = !state.isPreviewing,
                modifier = Modifier
                    .weight(2f)
                    .height(50.dp),
            ) {
                // The spinner replaces the label in place. The fixed 50.dp height keeps the button
                // the same size in both cases.
                if (state.isPreviewing) {
                    CircularProgressIndicator(strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.vle_review_confirm))
                }
            }
        }
    }
}

/*
 * Renders the review step of VLE registration as a Compose column. It reads everything from
 * VleRegistrationUiState and sends user actions back out, either to VleRegistrationViewModel
 * (consent, going back, submitting) or to the caller's onAddMoney callback for a wallet top-up.
 * Display-only values are worked out locally: a masked Aadhaar, a readable state label and a
 * fallback VLE ID. The shortfall, the preview result and the submit gate all come from state. The
 * isSubmitting flag decides the lower half: a progress card replaces the consent and navigation
 * controls while a submission is in flight.
 */

/**
 * Review and confirm step: lists the entered details, offers a top-up when the
 * wallet is short of the registration fee, and holds the consent and submit controls.
 */
@Composable
internal fun Step3ReviewAndConfirmSection(
    state: VleRegistrationUiState,
    viewModel: VleRegistrationViewModel,
    onAddMoney: (Long, Long, String) -> Unit
) {
    // A missing VLE rate is shown as a zero fee rather than failing, so formatRupees always gets a
    // number.
    val unitRate = state.config.rates.vle ?: 0L
    val shortfall = state.shortfallPaise
    // Only the last four digits are kept, so "123412341234" shows as two bullet groups then
    // "1234". Input shorter than four characters shows four bullets and no digits at all.
    val maskedAadhaar = if (state.aadhaar.length >= 4) {
        "\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 " + state.aadhaar.takeLast(4)
    } else {
        "\u2022\u2022\u2022\u2022"
    }
    // Each state row holds the code first and the display name second.
    val stateLabel = state.config.states
        .firstOrNull { it.firstOrNull() == state.stateCode }
        ?.let { row -> if (row.size >= 2) "${row[1]} (${row[0]})" else row[0] }
        ?: state.stateCode

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The notice is read into a local so that, once isNullOrBlank rules out null, Text can
        // take it as a non-null String.
        val resumeNotice = state.resumeNotice
        if (!resumeNotice.isNullOrBlank()) {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
            ) {
                Text(
                    resumeNotice,
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    stringResource(R.string.vle_confirm_title),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Before a preview result exists, the ID is built from the mobile number. For
                // example, mobile 9876543210 shows as "SB9876543210". Once a preview arrives, its
                // requestedVleId replaces this value.
                val requestedVleId = state.previewResult?.requestedVleId ?: ("SB" + state.registeredMobile)
                SummaryLine("Requested VLE ID", requestedVleId)
                SummaryLine("Registered Mobile", state.registeredMobile)
                SummaryLine("Registered Email", state.registeredEmail)
                SummaryLine("Applicant", state.fullName.trim())
                SummaryLine("Shop / Center", state.shopName.trim())
                // Trimmed location, the state label and the trimmed PIN are joined into one line.
                // For example, "Pune", "Maharashtra (MH)" and "411001" give "Pune, Maharashtra
                // (MH) - 411001". A state code with no matching row shows as the bare code.
                SummaryLine(
                    "Location / State",
                    state.location.trim() + ", " + stateLabel + " - " + state.pinCode.trim()
                )
                SummaryLine("PAN", state.pan.trim())
                SummaryLine("Aadhaar", maskedAadhaar)
                HorizontalDivider()
                // Fee and balance are only displayed here. The shortfall that drives the banner
                // and the submit gate is taken from state, not recomputed from these two values.
                SummaryLine("Registration Fee", MoneyFormatter.formatRupees(unitRate))
                SummaryLine("Wallet Balance", MoneyFormatter.formatRupees(state.walletBalance))
            }
        }

        // The top-up banner appears only for a positive shortfall, so zero or a negative value
        // hides it.
        if (shortfall > 0L) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = statusWarningContainer)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        stringResource(R.string.add_money_shortfall_banner, MoneyFormatter.formatRupees(shortfall)),
                        color = statusWarning,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The callback's three arguments are, in order: the view model's suggested
                    // top-up, the exact shortfall, and a fixed label naming what the money is for.
                    Button(
                        onClick = { onAddMoney(viewModel.suggestedTopupPaise(), shortfall, "VLE Registration") },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Add ${MoneyFormatter.formatRupees(shortfall)}")
                    }
                }
            }
        }

        // While submitting, the consent box, Back and Submit are all removed from the layout. This
        // means none of them can be pressed again until isSubmitting turns false.
        if (state.isSubmitting) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Text("Submitting registration\u2026")
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The box shows state.consentChecked, so a tap is visible only after
                // onConsentChanged updates the state.
                Checkbox(
                    checked = state.consentChecked,
                    onCheckedChange = viewModel::onConsentChanged
                )
                Text(
                    stringResource(R.string.vle_confirm_consent),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Text(
                stringResource(R.string.recharge_submit_note),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Weights of 1 and 2 give Back one third and Submit two thirds of the row width
                // left after the 10dp gap.
                OutlinedButton(
                    onClick = viewModel::goBackStep,
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp)
                ) {
                    Text("Back")
                }
                // Submitting needs consent, no wallet shortfall and a preview that allows it.
                Button(
                    onClick = viewModel::submitVleRegistration,
                    modifier = Modifier
                        .weight(2f)
                        .height(50.dp),
                    enabled = state.consentChecked && shortfall == 0L && state.previewResult?.canSubmit == true
                ) {
                    Text("Submit")
                }
            }
        }
    }
}

/*
 * Two composables build parts of a registration form: a read-only picker that turns rows
 * of state data into a menu, and a card that sums up a linked record's approval. Apart from the
 * dropdown's own expanded flag, neither keeps state. The chosen key leaves through onSelectState
 * and the check request through onCheckApproval, so the caller owns the selection, the checking
 * flag and the banner text and must pass their new values back in. The card's colors all depend on
 * one approval comparison.
 */

// Composables for the VLE registration screen: a state dropdown field
// and a card that shows a linked VLE with its approval status.

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StateDropdownField(states: List<List<String>>, selected: String, onSelectState: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    // Each row is read as key then name, and the label becomes "name (key)" when a name exists,
    // else the key alone. For example, selected "KA" with row ["KA","Karnataka"] shows "Karnataka
    // (KA)". If no row's first element matches, the raw selected string is shown.
    val selectedStateLabel = states.find { it.firstOrNull() == selected }?.let {
        if (it.size >= 2) "${it[1]} (${it[0]})" else it[0]
    } ?: selected

    // Tapping the anchor toggles the menu open or shut, and a dismiss or a pick closes it.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded }
    ) {
        // Typed input is ignored because the field is read-only, so the shown text changes only
        // when the caller passes a new selected value.
        OutlinedTextField(
            value = selectedStateLabel,
            onValueChange = {
            },
            readOnly = true,
            label = { Text("Select State") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth()
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Menu labels fall back to the key when a row has no name, giving "key (key)", unlike
            // the field label above, which shows the key alone in that case.
            states.forEach { item ->
                val key = item.firstOrNull() ?: ""
                // Only the key, not the label, goes to onSelectState, and the menu closes after
                // the pick.
                DropdownMenuItem(
                    text = { Text("${item.getOrNull(1) ?: key} (${key})") },
                    onClick = {
                        onSelectState(key)
                        expanded = false
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding
                )
            }
        }
    }
}

@Composable
internal fun LinkedVleCard(
    dto: VleRecordDto,
    isChecking: Boolean,
    approvalBanner: String?,
    onCheckApproval: () -> Unit
) {
    // The comparison ignores case, so "approved" also counts, and any other value picks the
    // warning colors for both the card and the title.
    val approved = dto.approval.equals("APPROVED", true)
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = if (approved) statusSuccessContainer else statusWarningContainer)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = stringResource(R.string.vle_linked_title),
                    style = MaterialTheme.typography.titleMedium,
                    color = if (approved) statusSuccess else statusWarning,
                    fontWeight = FontWeight.Bold
                )
                // The pill gets the raw approval value, not the case-folded result.
                StatusPill(dto.approval)
            }
            Text("VLE ID: ${dto.id}", fontWeight = FontWeight.SemiBold)
            // The last-checked line is hidden when that value is null or blank.
            if (!dto.checked.isNullOrBlank()) {
                Text("Last Checked: ${dto.checked}", style = MaterialTheme.typography.bodySmall)
            }
            // The banner shows only when the caller supplies non-blank text.
            if (!approvalBanner.isNullOrBlank()) {
                Text(approvalBanner, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            }

            // The button appears only when the record allows a check. While isChecking is true it
            // is disabled, so repeat taps cannot fire onCheckApproval again.
            if (dto.canCheckApproval) {
                OutlinedButton(
                    onClick = onCheckApproval,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isChecking
                ) {
                    Text(if (isChecking) "Checking..." else "Check Approval")
                }
            }
        }
    }
}
