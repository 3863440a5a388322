/*
 * Two Compose entry points put the system biometric or device-credential prompt, run through
 * BiometricPromptHelper.authenticate, in front of the app. QuickUnlockScreen fills the window,
 * starts the prompt once when it first composes, and offers a retry button and a way out to
 * password sign-in. QuickUnlockConsentDialog runs the same prompt once so the caller can turn the
 * feature on only after a successful check. Each keeps a remembered nullable message that prompt
 * callbacks write and the layout reads, so an error redraws the view with its text. Neither stores
 * unlock state itself: the lock state and every outcome come from or go to the caller.
 */
package tech.dorbevex.retailer.ui.security

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity

import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.security.BiometricPromptHelper
import tech.dorbevex.retailer.core.security.FlagSecureEffect
import tech.dorbevex.retailer.core.security.QuickUnlockUiState
import tech.dorbevex.retailer.core.ui.components.DorbeVexEmblemLogo
import tech.dorbevex.retailer.core.ui.theme.brandHeaderNavy
import tech.dorbevex.retailer.core.ui.theme.brandOrbitalOrange
import tech.dorbevex.retailer.core.ui.theme.brandPrimary
import tech.dorbevex.retailer.core.ui.theme.brandPrimaryContainer

/**
 * Renders the lock screen from lockState, reading maskedAccountLabel, hasStrongBiometric and
 * statusNotice. The prompt reports through the three callbacks: one per success, one per rejected
 * match, and onUsePasswordInstead when the prompt asks for password fallback. The outlined button
 * also calls onUsePasswordInstead, so the caller must accept it from either path.
 */
@Composable
fun QuickUnlockScreen(
    lockState: QuickUnlockUiState,
    onUnlockSuccess: () -> Unit,
    onUnlockFailedAttempt: () -> Unit,
    onUsePasswordInstead: () -> Unit,
) {
    // Passed true unconditionally, so the effect stays on for as long as this screen is in the
    // composition.
    FlagSecureEffect(enabled = true)

    val context = LocalContext.current
    // Safe cast: a context that is not a FragmentActivity yields null, and trigger then shows a
    // message instead of prompting.
    val activity = context as? FragmentActivity
    val promptMessage = remember { mutableStateOf<String?>(null) }

    // Local function, rebuilt on each recomposition, so it reads the current lockState. It is
    // shared by the launch effect and the retry button.
    fun trigger() {
        if (activity == null) {
            // Returns before calling the helper, so none of the unlock callbacks can fire without
            // a host activity.
            promptMessage.value = "Biometric prompt requires a FragmentActivity host."
            return
        }
        // Clears the previous error before each attempt, so a retry does not keep showing an old
        // failure.
        promptMessage.value = null
        // The subtitle falls back to the resource string when maskedAccountLabel is null, the same
        // rule the header text uses.
        BiometricPromptHelper.authenticate(
            activity = activity,
            title = context.getString(R.string.quick_unlock_title),
            subtitle = lockState.maskedAccountLabel ?: context.getString(R.string.quick_unlock_subtitle),
            description = "Verify using Fingerprint or Device Screen Lock. No separate m-PIN is used.",
            onSuccess = onUnlockSuccess,
            onFailedAttempt = onUnlockFailedAttempt,
            onError = { msg, usePassword ->
                if (usePassword) {
                    onUsePasswordInstead()
                } else if (!msg.isNullOrBlank()) {
                    // A null or blank error leaves the message null, so the card keeps showing
                    // statusNotice or the default subtitle.
                    promptMessage.value = msg
                }
            },
        )
    }

    // The constant key runs this once when the screen enters the composition. Neither
    // recomposition nor a new lockState starts another prompt; after that, only the button does.
    LaunchedEffect(Unit) { trigger() }

    // The gradient fills the whole window first, and the inset padding then keeps content clear of
    // system bars and cutouts before the extra 24dp.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(brandHeaderNavy, brandPrimary)))
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // SpaceBetween pins the branding block to the top and the action card to the bottom,
        // whatever the screen height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.padding(top = 36.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(76.dp)
                        .background(Color.White, RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    DorbeVexEmblemLogo(modifier = Modifier.size(56.dp))
                }
                Text(
                    text = stringResource(R.string.quick_unlock_title),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
                // Same fallback as the prompt subtitle, so the header and the prompt name the
                // account the same way.
                Text(
                    text = lockState.maskedAccountLabel ?: stringResource(R.string.quick_unlock_subtitle),
                    color = brandPrimaryContainer,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The 999dp radius is larger than half the chip height, so the corners clamp into
                // a pill shape.
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = Color.White.copy(alpha = 0.14f),
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.VerifiedUser,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = brandPrimaryContainer,
                        )
                        Text(
                            text = "Fingerprint or device screen lock unlocks this app",
                            color = Color.White,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .background(brandPrimaryContainer, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Shows the fingerprint glyph only when hasStrongBiometric is true;
                        // otherwise it shows the generic security glyph.
                        Icon(
                            imageVector = if (lockState.hasStrongBiometric) Icons.Outlined.Fingerprint else Icons.Outlined.Security,
                            contentDescription = null,
                            modifier = Modifier.size(34.dp),
                            tint = brandPrimary,
                        )
                    }

                    // A prompt error takes precedence over statusNotice. Example: promptMessage
                    // null and statusNotice "Session locked" shows "Session locked"; after a
                    // prompt error "Too many attempts" that text replaces it until the next
                    // trigger clears it.
                    val shownError = promptMessage.value ?: lockState.statusNotice
                    // Blank is treated like null here, so an empty notice falls through to the
                    // default subtitle.
                    if (!shownError.isNullOrBlank()) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.errorContainer,
                            ),
                        ) {
                            Text(
                                text = shownError,
                                modifier = Modifier.padding(10.dp),
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.Center,
                            )
                        }
                    } else {
                        Text(
                            text = stringResource(R.string.quick_unlock_subtitle),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    // Starts a fresh prompt through the same path as the launch effect, clearing
                    // any shown error first.
                    Button(
                        onClick = { trigger() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = brandPrimary,
                            contentColor = Color.White,
                        ),
                    ) {
                        Text(
                            text = "Verify with Fingerprint / Screen Lock",
                            fontWeight = FontWeight.Bold,
                        )
                    }

                    // Calls the password callback directly, with no biometric check first.
                    OutlinedButton(
                        onClick = onUsePasswordInstead,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text("Sign out / use Password")
                    }
                }
            }
        }
    }
}

/**
 * Asks for consent and proves it with one prompt. onConsentVerified fires only on prompt success,
 * and onDecline fires on Cancel or on dismissing the dialog. Failures keep the dialog open with an
 * inline message.
 */
@Composable
fun QuickUnlockConsentDialog(
    accountLabel: String,
    hasStrongBiometric: Boolean,
    onConsentVerified: () -> Unit,
    onDecline: () -> Unit,
) {
    val context = LocalContext.current
    // Null when the context is not a FragmentActivity. The verify button then only shows an error.
    val activity = context as? FragmentActivity
    val verifyError = remember { mutableStateOf<String?>(null) }

    // Dismissing with back or an outside tap counts as declining, the same as Cancel.
    AlertDialog(
        onDismissRequest = onDecline,
        confirmButton = {
            Button(
                onClick = {
                    if (activity == null) {
                        // return@Button ends only this click handler, so no prompt is launched and
                        // the dialog stays open.
                        verifyError.value = "Cannot launch biometric verification."
                        return@Button
                    }
                    verifyError.value = null
                    BiometricPromptHelper.authenticate(
                        activity = activity,
                        title = "Confirm Quick Unlock",
                        subtitle = accountLabel,
                        description = "Authenticate once with Fingerprint or Screen Lock to enable Quick Unlock.",
                        onSuccess = onConsentVerified,
                        onFailedAttempt = { verifyError.value = "Verification did not match. Try again." },
                        onError = { msg, _ ->
                            if (!msg.isNullOrBlank()) verifyError.value = msg
                        },
                    )
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = brandOrbitalOrange,
                    contentColor = Color.White,
                ),
            ) {
                // Each press clears the old error and starts a new prompt. A rejected match sets a
                // fixed retry message, and onError ignores the password-fallback flag, so this
                // dialog has no password route.
                Text("Verify & enable")
            }
        },
        dismissButton = {
            TextButton(onClick = onDecline) { Text("Cancel") }
        },
        icon = {
            Icon(
                imageVector = if (hasStrongBiometric) Icons.Outlined.Fingerprint else Icons.Outlined.VerifiedUser,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = brandPrimary,
            )
        },
        title = { Text(stringResource(R.string.quick_unlock_consent_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = stringResource(R.string.quick_unlock_consent_body),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Card(
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                ) {
                    Text(
                        text = "Android will ask to verify you before unlocking the app (fingerprint or device PIN/pattern/password).",
                        modifier = Modifier.padding(10.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Shows the text only when it is non-blank. orEmpty only satisfies the non-null
                // String parameter, because the check has already excluded null.
                if (!verifyError.value.isNullOrBlank()) {
                    Text(
                        text = verifyError.value.orEmpty(),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}
