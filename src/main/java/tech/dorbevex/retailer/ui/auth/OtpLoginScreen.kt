/*
 * Sign-in with a one-time code sent on WhatsApp. The screen loads the OTP options on entry, then
 * takes the mobile number and consent and sends the code. Once a challenge exists it shows the six
 * code boxes with the clipboard paste chip, the verify button and the resend button with its
 * countdown. All state comes from AuthViewModel's uiState flow; a finished sign-in is passed to
 * onAuthed with its must-change-password flag and then consumed.
 */
package tech.dorbevex.retailer.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.ui.components.DorbeVexEmblemLogo
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.components.SegmentedOtpInput
import tech.dorbevex.retailer.core.ui.components.SmartPasteOtpButton

/**
 * WhatsApp OTP sign-in. [onBack] returns to the password screen; [onAuthed] gets the server's
 * must-change-password flag once the session is stored.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OtpLoginScreen(
    vm: AuthViewModel,
    onBack: () -> Unit,
    onAuthed: (Boolean) -> Unit,
) {
    // collectAsState turns the view model's flow into Compose state, so each new uiState value
    // recomposes the screen and every read of state below sees that value.
    val state by vm.uiState.collectAsState()
    // A non-null otpChallengeId switches the screen from the send step (number, consent, send
    // button) to the verify step (code boxes, paste, verify and resend); nothing else here decides
    // which step is shown.
    val challengeSent = state.otpChallengeId != null

    // Keyed on Unit, this effect runs when the screen enters composition and not on later
    // recompositions; it runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) { vm.loadOtpOptions() }

    // Keyed on the success flag, so the block restarts whenever the flag changes; a null flag
    // returns at once, so only a real success value goes further.
    LaunchedEffect(state.authSuccessMustChangePassword) {
        // The flag is copied into a local before consumeAuthSuccess is called, so onAuthed gets
        // the server's value whatever consuming does to the state afterwards.
        val mustChangePassword = state.authSuccessMustChangePassword ?: return@LaunchedEffect
        // Consuming before calling onAuthed means the same success is not handed on a second time
        // if this screen is composed again while the view model still holds it.
        vm.consumeAuthSuccess()
        onAuthed(mustChangePassword)
    }

    // The Scaffold uses the safe-drawing insets, and the column below both pads by innerPadding
    // and consumes it, so nested content does not add those insets a second time.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.otp_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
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
            // The banner sits outside the scrolling column, so it stays in view while the form
            // scrolls beneath it.
            if (state.isOffline) {
                OfflineBanner()
            }
            // The form scrolls vertically, so the lower parts, such as the code boxes and buttons,
            // can still be reached on short screens or when the keyboard is open.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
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
                    text = stringResource(R.string.app_name),
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                )

                // The field is disabled while isLoading is set, so the number cannot change while
                // a request is running; raw text goes to onOtpMobileChanged, and this screen
                // applies no filter or length limit.
                OutlinedTextField(
                    value = state.otpMobile,
                    onValueChange = vm::onOtpMobileChanged,
                    label = { Text(stringResource(R.string.otp_mobile_label)) },
                    singleLine = true,
                    enabled = !state.isLoading,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Done,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The checkbox and its text share a row; the consent value is one of the
                // conditions the send button checks below.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Like the mobile field, consent is locked while a request is loading.
                    Checkbox(
                        checked = state.otpConsent,
                        onCheckedChange = vm::onOtpConsentChanged,
                        enabled = !state.isLoading,
                    )
                    Text(
                        text = stringResource(R.string.otp_consent),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                // A null or whitespace-only info message hides the card completely rather than
                // showing an empty one.
                if (!state.otpInfoMessage.isNullOrBlank()) {
                    Card(
                        Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.primaryContainer,
                        ),
                    ) {
                        // A smart cast does not work through the delegated state property, so !!
                        // restates the non-blank check above.
                        Text(state.otpInfoMessage!!, Modifier.padding(12.dp))
                    }
                }

                // In the send step the button needs all four conditions; for example, a typed
                // number with consent given and otpResendSeconds at 30 stays disabled and shows
                // the countdown until the value drops to 0.
                if (!challengeSent) {
                    Button(
                        onClick = vm::sendOtp,
                        enabled = !state.isLoading && state.otpResendSeconds == 0 &&
                            state.otpMobile.isNotBlank() && state.otpConsent,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                    ) {
                        // The label follows a fixed order: a spinner while loading, then the
                        // resend countdown while seconds remain, and otherwise the plain send
                        // text.
                        when {
                            state.isLoading -> CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                            state.otpResendSeconds > 0 ->
                                Text(stringResource(R.string.otp_resend_in, state.otpResendSeconds))
                            else -> Text(stringResource(R.string.otp_send))
                        }
                    }
                } else {
                    // The verify step shows the code entry in a surface-variant card, followed by
                    // the verify and resend buttons.
                    Card(
                        Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant,
                        ),
                    ) {
                        Column(
                            Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = stringResource(R.string.otp_verify),
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // The server's challenge label, when it sends one, follows the field
                            // label as "OTP · <label>".
                            val codeLabel = stringResource(R.string.otp_code_label)
                            // takeIf turns a whitespace-only label into null, so a blank server
                            // label leaves just the field label, with no dangling separator.
                            Text(
                                text = state.otpChallengeLabel?.takeIf { it.isNotBlank() }
                                    ?.let { "$codeLabel · $it" } ?: codeLabel,
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // The boxes are driven by otpCode from the state, and each edit goes
                            // back through onOtpCodeChanged; isError checks only that errorMessage
                            // is non-null, while the error card below also hides blank messages.
                            SegmentedOtpInput(
                                digits = state.otpCode,
                                onDigitsChanged = vm::onOtpCodeChanged,
                                isError = state.errorMessage != null,
                                enabled = !state.isLoading,
                                autoFocus = true,
                                onDone = vm::verifyOtp,
                            )
                            // stringResource is composable, so it is read here; the semantics
                            // lambda below is not a composable scope and cannot call it.
                            val pasteLabel = stringResource(R.string.otp_paste_code)
                            // A code taken from the clipboard goes through the same
                            // onOtpCodeChanged path as typed digits, so both feed the same otpCode
                            // in the state.
                            SmartPasteOtpButton(
                                onOtpExtracted = vm::onOtpCodeChanged,
                                enabled = !state.isLoading,
                                modifier = Modifier.semantics { contentDescription = pasteLabel },
                            )
                            Text(
                                text = stringResource(R.string.otp_clipboard_hint),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                    // The verify button checks only that the code is not blank, not that it has
                    // six digits, and it is disabled while a request is loading.
                    Button(
                        onClick = vm::verifyOtp,
                        enabled = !state.isLoading && state.otpCode.isNotBlank(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                    ) {
                        // The spinner takes the place of the text while loading, so the button
                        // keeps its 52 dp height whether or not a request is running.
                        if (state.isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                        } else {
                            Text(stringResource(R.string.otp_verify_continue))
                        }
                    }
                    // Resend calls the same sendOtp as the first send, but it is gated only by
                    // loading and the countdown, not by the mobile number or consent.
                    OutlinedButton(
                        onClick = vm::sendOtp,
                        enabled = !state.isLoading && state.otpResendSeconds == 0,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // While seconds remain, the label shows the countdown value; at 0 it
                        // switches to the resend-now text, at the same point the button becomes
                        // enabled.
                        Text(
                            if (state.otpResendSeconds > 0) {
                                stringResource(R.string.otp_resend_in, state.otpResendSeconds)
                            } else {
                                stringResource(R.string.otp_resend_now)
                            },
                        )
                    }
                }

                // The error card is outside the step branches, so it shows under either the send
                // step or the verify step whenever the message is not blank.
                if (!state.errorMessage.isNullOrBlank()) {
                    Card(
                        Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer,
                        ),
                    ) {
                        // The !! restates the non-blank check above, for the same smart-cast
                        // reason as the info card.
                        Text(state.errorMessage!!, Modifier.padding(12.dp))
                    }
                }
                // This adds 12 dp of room at the bottom of the scroll, on top of the 14 dp gap
                // spacedBy puts between items.
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}
