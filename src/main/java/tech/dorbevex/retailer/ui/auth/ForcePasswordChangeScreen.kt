/*
 * The forced password change, shown after a sign-in that reports mustChangePassword and at start
 * when the stored flag says so. It takes the current, new and confirmation passwords and saves them
 * through AuthViewModel, which refuses a short or mismatched entry before any call. It has no back
 * arrow: the app cannot be used until the password is changed. On success it calls
 * onPasswordChanged once and consumes the flag.
 */
package tech.dorbevex.retailer.ui.auth

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.ui.components.DorbeVexEmblemLogo
import tech.dorbevex.retailer.core.ui.components.OfflineBanner

/** Forced password change; [onPasswordChanged] runs once the new password is saved. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForcePasswordChangeScreen(
    viewModel: AuthViewModel,
    onPasswordChanged: () -> Unit,
) {
    // collectAsState turns uiState into Compose state, so every new value the view model emits
    // recomposes this screen, and each field below reads from the same snapshot.
    val state by viewModel.uiState.collectAsState()

    // The effect is keyed on authSuccessMustChangePassword, so it runs again only when that value
    // changes, not on every recomposition caused by typing.
    LaunchedEffect(state.authSuccessMustChangePassword) {
        // Null means no finished change is pending. Any non-null value, true or false, counts as
        // success here, and the Boolean itself is ignored, unlike on the login screen.
        if (state.authSuccessMustChangePassword == null) return@LaunchedEffect
        // The success is consumed before the callback runs, so the pending value is handled once
        // and is not acted on again the next time this effect starts.
        viewModel.consumeAuthSuccess()
        onPasswordChanged()
    }

    // With safeDrawing as contentWindowInsets, innerPadding covers the top bar plus the system
    // bars and cutouts. The Column below applies that padding and then consumes it, so inset-aware
    // children inside do not pad a second time.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.force_pwd_title)) })
        },
        contentWindowInsets = WindowInsets.safeDrawing,
    ) { innerPadding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .consumeWindowInsets(innerPadding),
        ) {
            // The banner sits in the outer column, above the scrolling one, so it stays fixed at
            // the top while the form scrolls under it.
            if (state.isOffline) {
                OfflineBanner()
            }
            // verticalScroll lets the logo, text, fields, error card and button scroll when the
            // keyboard or a short screen leaves too little height. The 14dp spacing applies
            // between every child.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A 64dp tinted tile with 18dp corners holds a centred 44dp emblem, which leaves
                // (64 − 44) / 2 = 10dp of colour on each side.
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
                    text = stringResource(R.string.force_pwd_subtitle),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Every field is disabled while isLoading, so the values cannot change
                        // while a save is running. Each lambda passes only its own field to
                        // onPasswordFieldsChanged, as a named argument.
                        PasswordField(state.currentPassword, R.string.current_password, !state.isLoading) {
                            viewModel.onPasswordFieldsChanged(current = it)
                        }
                        PasswordField(state.newPassword, R.string.new_password, !state.isLoading) {
                            viewModel.onPasswordFieldsChanged(next = it)
                        }
                        // Only this last field gets onDone, so its keyboard shows Done and
                        // submits, while the first two show Next and move focus on.
                        PasswordField(
                            state.confirmPassword,
                            R.string.confirm_password,
                            !state.isLoading,
                            onDone = viewModel::submitPasswordChange,
                        ) {
                            viewModel.onPasswordFieldsChanged(confirm = it)
                        }
                    }
                }

                // isNullOrBlank hides the card for null, empty and whitespace-only messages.
                // Because state is a delegated property, errorMessage cannot be smart-cast, and
                // the text below uses !! after this check.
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

                // The button depends only on isLoading and does not look at the fields; input
                // checks are left to submitPasswordChange. This is the same action that Done on
                // the confirm field triggers.
                Button(
                    onClick = viewModel::submitPasswordChange,
                    enabled = !state.isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                ) {
                    // While a save runs, a 22dp spinner in onPrimary replaces the label inside the
                    // fixed 52dp button, so the layout keeps its height.
                    if (state.isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                    } else {
                        Text(stringResource(R.string.save_password))
                    }
                }
            }
        }
    }
}

/** A masked password field; the last one submits with the keyboard's Done. */
@Composable
private fun PasswordField(
    value: String,
    @StringRes label: Int,
    enabled: Boolean,
    onDone: (() -> Unit)? = null,
    onValueChange: (String) -> Unit,
) {
    // PasswordVisualTransformation only masks what is drawn, and onValueChange still receives the
    // plain text. KeyboardActions sets onDone for every field, but it fires only on Done, and
    // onDone?.invoke() does nothing when onDone is null.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(label)) },
        singleLine = true,
        enabled = enabled,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = if (onDone == null) ImeAction.Next else ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onDone?.invoke() }),
        modifier = Modifier.fillMaxWidth(),
    )
}
