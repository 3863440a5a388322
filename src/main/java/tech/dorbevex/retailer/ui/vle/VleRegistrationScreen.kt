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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.core.security.FlagSecureEffect
import tech.dorbevex.retailer.core.ui.components.ErrorStateView
import tech.dorbevex.retailer.core.ui.components.LoadingStateView
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.components.OnResumeRefreshEffect
import tech.dorbevex.retailer.core.ui.components.SmartPollingEffect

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
    val state by viewModel.uiState.collectAsState()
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
        // On resume the reload passes sync = true and the wallet is synced too, unlike the plain
        // refresh used by polling.
        viewModel.loadState(refresh = true, sync = true)
        viewModel.syncWallet(source = "resume")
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
        viewModel.loadState(refresh = true)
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
                // The offline retry reloads without the sync flag.
                OfflineBanner({ viewModel.loadState(refresh = true) })
            }
            if (state.isLoading) {
                LoadingStateView()
            } else if (state.errorMessage != null && state.user == null) {
                ErrorStateView(
                    message = state.errorMessage.orEmpty(),
                    isOffline = state.isOffline,
                    onRetry = { viewModel.loadState(refresh = false) },
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        HeaderCard(state)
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
                            // Retrying the secret sync reloads with sync = true, the same call the
                            // resume refresh makes.
                            OwnVleCard(
                                ownVle = ownVle,
                                onRetrySecretSync = {
                                    viewModel.loadState(refresh = true, sync = true)
                                },
                            )
                        }
                    } ?: state.accountVle.blockingOrder?.let { blockingOrder ->
                        item {
                            BlockingOrderCard(blockingOrder, onOpenOrderDetail)
                        }
                    } ?: run {
                        item {
                            SetupCard(state)
                        }
                        // Any step other than 1 or 2, including values above 3, renders the payout
                        // step.
                        when (state.currentStep) {
                            1 ->
                                item {
                                    Step1MobileVerification(
                                        viewModel = viewModel,
                                        onVerifyContactOtp = onVerifyContactOtp,
                                        state = state,
                                    )
                                }
                            2 ->
                                item {
                                    Step2PersonalDetails(viewModel, state)
                                }
                            else ->
                                item {
                                    Step3Payout(viewModel, onAddMoney, state)
                                }
                        }
                    }
                    // Shown whenever errorMessage is set, so it can appear together with the
                    // account, blocking-order or wizard content.
                    if (state.errorMessage != null) {
                        item {
                            Card(
                                colors =
                                    CardDefaults.cardColors(
                                        containerColor = MaterialTheme.colorScheme.errorContainer,
                                        contentColor = MaterialTheme.colorScheme.onErrorContainer,
                                    ),
                            ) {
                                Text(state.errorMessage.orEmpty(), Modifier.padding(16.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}
