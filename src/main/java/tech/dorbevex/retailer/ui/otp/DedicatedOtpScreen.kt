/*
 * Runs a full-screen OTP check for either a WhatsApp number or an email address. All state comes
 * from ProfileOtpViewModel's uiState flow, and every user action is passed back to the view model.
 * On entry the screen initializes the view model with its navigation arguments. After that it
 * redraws from state: the target card (with the target field while editing, the WhatsApp consent
 * box for mobile and the Send OTP button until a code is out), the status and error cards and,
 * once an OTP has been sent, the digit input, paste, submit and resend controls. When the view
 * model reports a completed verification, the screen calls consumeVerified before
 * onVerifiedReturn.
 */
package tech.dorbevex.retailer.ui.otp

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.security.FlagSecureEffect
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.components.SegmentedOtpInput
import tech.dorbevex.retailer.core.ui.components.SmartPasteOtpButton
import tech.dorbevex.retailer.core.ui.components.DorbeVexBrandedLoader
import tech.dorbevex.retailer.core.ui.components.DorbeVexEmblemLogo
import tech.dorbevex.retailer.core.ui.theme.statusSuccessContainer

/**
 * Full-screen OTP verification for the channel given by [channelArg], driven by [ProfileOtpViewModel].
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun DedicatedOtpScreen(
    channelArg: String,
    initialTarget: String,
    allowEditTarget: Boolean,
    viewModel: ProfileOtpViewModel,
    onVerifiedReturn: () -> Unit,
    onBack: () -> Unit,
) {
    // Called with a constant true ahead of everything else, so it applies to every state the
    // screen renders.
    FlagSecureEffect(true)
    // Every branch below is recomposed from this single snapshot. isMobile follows state.channel
    // rather than channelArg, so the labels reflect whatever channel the view model currently
    // holds.
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    val isMobile = state.channel == ProfileOtpChannel.MOBILE

    // Keyed on the three navigation arguments, so initialize runs on first composition and again
    // only when one of them changes, not on ordinary recompositions.
    LaunchedEffect(channelArg, initialTarget, allowEditTarget) {
        viewModel.initialize(channelArg, initialTarget, allowEditTarget)
    }

    val scrollState = rememberScrollState()
    // Remembered so the same requester stays attached to the Submit button across recompositions.
    // Without remember, a fresh one each time would not match the one bound in the modifier.
    val otpSubmitBringIntoView = remember { BringIntoViewRequester() }

    // The effect restarts each time verifiedCompleted changes value, and only the true case acts.
    // consumeVerified runs first, then the caller's navigation callback.
    LaunchedEffect(state.verifiedCompleted) {
        if (state.verifiedCompleted) {
            viewModel.consumeVerified()
            onVerifiedReturn()
        }
    }

    // After OTP is sent (and when digits change), scroll so the submit button stays visible.
    LaunchedEffect(state.otpSent, state.otpDigits.length) {
        // Keyed on otpSent and the digit count, so each typed digit cancels the pending run and
        // starts the wait again. For example, six quick keystrokes restart it six times, and the
        // scroll happens once, 450 ms after the last one.
        if (!state.otpSent) return@LaunchedEffect
        // The Submit button is only composed once otpSent is true, so the wait gives it a chance
        // to be laid out before it is asked to come into view.
        delay(450)
        // Failures from bringIntoView are discarded. The requester can be unattached, for instance
        // while the loader has replaced the Submit button during verification.
        runCatching { otpSubmitBringIntoView.bringIntoView() }
    }

    // The safeDrawing insets become innerPadding, and consumeWindowInsets marks them as used so
    // nested content does not pad for the same system bars a second time.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(if (isMobile) "Verify WhatsApp" else "Verify Email")
                },
                navigationIcon = { TextButton(onClick = onBack) { Text("Back") } },
            )
        },
        contentWindowInsets = WindowInsets.safeDrawing,
    ) { innerPadding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .consumeWindowInsets(innerPadding),
        ) {
            // Placed outside the scrolling column so the banner stays pinned at the top while the
            // rest scrolls.
            if (state.isOffline) {
                OfflineBanner()
            }
            // This single vertical scroll holds all content, which is why bringIntoView on the
            // Submit button can move it into sight.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier
                        .size(64.dp)
                        .background(
                            color = MaterialTheme.colorScheme.primaryContainer,
                            shape = RoundedCornerShape(18.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    DorbeVexEmblemLogo(Modifier.size(44.dp))
                }
                Text(
                    text = if (isMobile) "WhatsApp OTP Verification" else "Email OTP Verification",
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = stringResource(R.string.otp_clipboard_hint),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                Card(
                    Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                    ),
                ) {
                    Column(
                        Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // While editing, the target is typed here; otherwise it is shown for
                        // the user to confirm, with Change only when the caller allows editing.
                        if (state.isEditingTarget) {
                            OutlinedTextField(
                                value = state.targetInput,
                                onValueChange = viewModel::onTargetInputChanged,
                                label = { Text(if (isMobile) stringResource(R.string.otp_mobile_label) else "Email Address") },
                                singleLine = true,
                                enabled = !state.isSending && !state.isVerifying,
                                keyboardOptions = KeyboardOptions(keyboardType = if (isMobile) KeyboardType.Phone else KeyboardType.Email),
                                modifier = Modifier.fillMaxWidth(),
                            )
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // ifBlank shows "-" when the target is empty or only whitespace.
                                if (isMobile) {
                                    Text("Target WhatsApp: ${state.targetInput.ifBlank { "-" }}", Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
                                } else {
                                    Text("Target Email: ${state.targetInput.ifBlank { "-" }}", Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                if (allowEditTarget) {
                                    TextButton(
                                        onClick = { viewModel.toggleEditTarget(true) },
                                        enabled = !state.isSending && !state.isVerifying,
                                    ) { Text("Change") }
                                }
                            }
                        }
                        // WhatsApp delivery needs the user's consent; email has no consent box.
                        if (isMobile) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(
                                    checked = state.consentChecked,
                                    onCheckedChange = viewModel::onConsentChanged,
                                    enabled = !state.isSending && !state.isVerifying,
                                )
                                Text(stringResource(R.string.otp_consent), style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        // The cooldown line appears only while the remaining seconds are positive,
                        // so it vanishes at 0.
                        if (state.resendSecondsRemaining > 0) {
                            Text(
                                "Send cooldown: ${state.resendSecondsRemaining}s",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // Until a code is out for the current target, this sends the first one;
                        // afterwards the Resend button below takes over.
                        if (!state.otpSent) {
                            Button(
                                onClick = SendOtpReference(viewModel),
                                enabled = state.resendSecondsRemaining == 0 && !state.isSending && !state.isVerifying,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(if (state.isSending) "Sending\u2026" else stringResource(R.string.otp_send))
                            }
                        }
                    }
                }
                // Shown only for a non-blank message; StatusMessageText reads it from the same
                // state.
                if (!state.statusMessage.isNullOrBlank()) {
                    Card(
                        Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.primaryContainer,
                        ),
                    ) {
                        StatusMessageText(uiState)
                    }
                }

                // None of the entry controls exist until the view model marks an OTP as sent.
                if (state.otpSent) {
                    if (isMobile) {
                        Surface(
                            shape = RoundedCornerShape(16.dp),
                            color = statusSuccessContainer,
                        ) {
                            ExpiryHintText(uiState)
                        }
                    } else {
                        Text(
                            "Enter 6-digit Email OTP · Valid ${state.expiryMinutesHint} minutes",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // Typing and the paste button both feed onOtpDigitsChanged, and the keyboard's
                    // done action and the Submit button both call verifyOtp. Entry is disabled
                    // while a send or verify is in progress. isError tests only for non-null, so
                    // an empty error string marks the field red even though the error card below
                    // stays hidden.
                    SegmentedOtpInput(
                        digits = state.otpDigits,
                        onDigitsChanged = OtpDigitsChangedReference(viewModel),
                        isError = state.errorMessage != null,
                        enabled = !state.isVerifying && !state.isSending,
                        autoFocus = true,
                        onDone = VerifyOtpReference(viewModel),
                    )
                    SmartPasteOtpButton(
                        onOtpExtracted = OtpDigitsChangedReference(viewModel),
                        enabled = !state.isVerifying && !state.isSending,
                    )
                    // While verifying, the loader takes the place of the Submit button, so the
                    // button and its bring-into-view binding leave the composition until
                    // verification ends.
                    if (state.isVerifying) {
                        DorbeVexBrandedLoader(
                            message = stringResource(R.string.processing_financial_msg),
                            compact = true,
                        )
                    } else {
                        // Whether Submit is enabled is decided entirely by the view model's
                        // isSubmitEnabled; the screen adds no checks of its own.
                        Button(
                            onClick = VerifyOtpReference(viewModel),
                            enabled = state.isSubmitEnabled,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(52.dp)
                                .bringIntoViewRequester(otpSubmitBringIntoView),
                        ) {
                            Text("Submit")
                        }
                    }
                    // Enabling depends only on resendSecondsRemaining and the busy flags; a resend
                    // is another sendOtp for the same target.
                    OutlinedButton(
                        onClick = SendOtpReference(viewModel),
                        enabled = state.resendSecondsRemaining == 0 && !state.isSending && !state.isVerifying,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            when {
                                state.resendSecondsRemaining > 0 -> "Resend OTP in ${state.resendSecondsRemaining}s"
                                else -> if (state.channel == ProfileOtpChannel.MOBILE) "Resend WhatsApp OTP" else "Resend Email OTP"
                            },
                        )
                    }
                }
                // The error card sits outside the otpSent block, so it shows both before and after
                // an OTP is sent. The !! relies on this check.
                if (!state.errorMessage.isNullOrBlank()) {
                    Card(
                        Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer,
                        ),
                    ) {
                        Text(state.errorMessage!!, Modifier.padding(12.dp))
                    }
                }
                // Trailing space so the last card does not touch the bottom edge when scrolled
                // fully down.
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}
