/*
 * The password sign-in screen. It draws the brand header (full logo, app name, tagline) on the navy
 * to blue gradient and a card with the identifier and password fields, the server's error, the
 * login-lock countdown and a link to WhatsApp OTP sign-in. All state comes from AuthViewModel's
 * uiState flow; a finished sign-in is passed to onLoginSuccess with its must-change-password flag
 * and then consumed.
 */
package tech.dorbevex.retailer.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.ui.components.DorbeVexFullLogo
import tech.dorbevex.retailer.core.ui.components.OfflineBanner
import tech.dorbevex.retailer.core.ui.theme.brandHeaderNavy
import tech.dorbevex.retailer.core.ui.theme.brandPrimary
import tech.dorbevex.retailer.core.ui.theme.brandPrimaryContainer
import tech.dorbevex.retailer.core.ui.theme.statusWarning
import tech.dorbevex.retailer.core.ui.theme.statusWarningContainer

/**
 * Password sign-in. [onNavigateToOtp] opens WhatsApp OTP sign-in; [onLoginSuccess] gets the
 * server's must-change-password flag once the session is stored.
 */
@Composable
fun LoginScreen(
    viewModel: AuthViewModel,
    onNavigateToOtp: () -> Unit,
    onLoginSuccess: (Boolean) -> Unit,
) {
    // Collecting uiState recomposes the screen on each emission, and every check below reads this
    // one snapshot.
    val state by viewModel.uiState.collectAsState()
    // The lock length is not a field of the state. loginLockSeconds derives it from the state, and
    // it is recomputed only when this composable runs again, so the countdown shown changes only
    // on a recomposition.
    val lockSeconds = viewModel.loginLockSeconds(state)

    // Here the Boolean is forwarded. The elvis return skips null, and a true or false result is
    // consumed first and then handed to onLoginSuccess, so the caller learns whether a password
    // change is required.
    LaunchedEffect(state.authSuccessMustChangePassword) {
        val mustChangePassword = state.authSuccessMustChangePassword ?: return@LaunchedEffect
        viewModel.consumeAuthSuccess()
        onLoginSuccess(mustChangePassword)
    }

    // The background is applied before windowInsetsPadding, so the navy to blue gradient fills the
    // whole window behind the system bars while the content stays inside the safe area. Swapping
    // these two modifiers would leave the bar areas unpainted.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(brandHeaderNavy, brandPrimary)))
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        // The column scrolls so that the header and the card stay reachable when the keyboard
        // takes up part of the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (state.isOffline) {
                OfflineBanner()
            }
            // Modifier order matters here. The first padding adds 24dp above the tile, outside the
            // white shape, and the padding after background insets the logo by 20dp horizontally
            // and 12dp vertically inside it.
            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .background(Color.White, RoundedCornerShape(20.dp))
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                DorbeVexFullLogo(height = 72.dp)
            }
            Text(
                text = stringResource(R.string.app_name),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = stringResource(R.string.tagline),
                color = brandPrimaryContainer,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        text = stringResource(R.string.login_title),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    // The Email keyboard type only changes the keyboard layout; the typed text
                    // goes to onIdentifierChanged unchanged. ImeAction.Next moves focus on to the
                    // password field.
                    OutlinedTextField(
                        value = state.identifier,
                        onValueChange = viewModel::onIdentifierChanged,
                        label = { Text(stringResource(R.string.login_identifier_label)) },
                        singleLine = true,
                        enabled = !state.isLoading,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next,
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Done on the keyboard calls viewModel.login() directly. It does not go
                    // through the enabled condition of the button below.
                    OutlinedTextField(
                        value = state.password,
                        onValueChange = viewModel::onPasswordChanged,
                        label = { Text(stringResource(R.string.login_password_label)) },
                        singleLine = true,
                        enabled = !state.isLoading,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(onDone = { viewModel.login() }),
                        modifier = Modifier.fillMaxWidth(),
                    )

                    // The status is copied into a local val so that it can be smart-cast after the
                    // null check. state.loginStatus itself cannot be smart-cast because state is
                    // delegated.
                    val status = state.loginStatus
                    // An active lock takes priority. While lockSeconds > 0, only the lock warning
                    // shows and the failed-attempt hint is hidden. For example, 125 seconds reads
                    // "Try again in 2:05."
                    if (lockSeconds > 0) {
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            color = statusWarningContainer,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(
                                text = "Sign-in is locked. Try again in ${formatWait(lockSeconds)}.",
                                color = statusWarning,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.padding(12.dp),
                            )
                        }
                    } else if (status != null && status.failedAttempts > 0) {
                        // The hint appears only when there is no lock and at least one attempt has
                        // failed. For example, failedAttempts 2 with nextWaitSeconds 45 reads "2
                        // failed attempt(s). Another failure may lock sign-in for 45s."
                        Text(
                            text = "${status.failedAttempts} failed attempt(s). Another failure may lock " +
                                "sign-in for ${formatWait(status.nextWaitSeconds)}.",
                            color = statusWarning,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    // This is the same blank check as on the password-change screen. The delegated
                    // state cannot be smart-cast, so the message below is unwrapped with !!.
                    if (!state.errorMessage.isNullOrBlank()) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.errorContainer,
                            ),
                        ) {
                            Text(state.errorMessage!!, Modifier.padding(12.dp))
                        }
                    }

                    // The button needs all four conditions: not loading, lockSeconds exactly 0, a
                    // non-blank identifier and a non-empty password. An identifier made only of
                    // spaces keeps it disabled, while a password of "   " enables it, because the
                    // password check is isNotEmpty and not isNotBlank.
                    Button(
                        onClick = viewModel::login,
                        enabled = !state.isLoading && lockSeconds == 0 &&
                            state.identifier.isNotBlank() && state.password.isNotEmpty(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                    ) {
                        // While loading, a 22dp spinner drawn in onPrimary takes the place of the
                        // label inside the 52dp-high button, so the card does not change height.
                        if (state.isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                        } else {
                            Text(stringResource(R.string.login_button))
                        }
                    }
                    // The OTP link is disabled only while loading. It stays enabled during a lock,
                    // so a locked user can still switch to WhatsApp OTP sign-in.
                    TextButton(
                        onClick = onNavigateToOtp,
                        enabled = !state.isLoading,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.login_whatsapp_otp))
                    }
                }
            }
        }
    }
}

/** "45s" under a minute, otherwise "m:ss", e.g. 125 → "2:05". */
internal fun formatWait(seconds: Int): String =
    if (seconds < 60) "${seconds}s" else "%d:%02d".format(seconds / 60, seconds % 60)
