/*
 * Renders the security and support section of the profile card as a column placed inside the
 * caller's column. The Quick Unlock switch only mirrors the QuickUnlockUiState it is given.
 * Turning it on runs BiometricPromptHelper.authenticate, and on success asks ProfileViewModel to
 * enable Quick Unlock for the user's identifier. Turning it off goes straight to the view model.
 * Settings, password change, sign-out and app reset are passed on to the callback or the view
 * model, and a WhatsApp button appears only when the dashboard config holds a non-blank number.
 * Results reach the user through the view model's status banner.
 */
package tech.dorbevex.retailer.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.core.model.UserDto
import tech.dorbevex.retailer.core.security.BiometricPromptHelper
import tech.dorbevex.retailer.core.security.QuickUnlockUiState

/**
 * Holds no state of its own: every toggle result is pushed to viewModel, and the switch moves only
 * when a new quickUnlock value arrives from the caller. When activity is null, switching on does
 * nothing.
 */
@Composable
internal fun ColumnScope.ProfileCardContent(
    onOpenSettings: () -> Unit,
    viewModel: ProfileViewModel,
    dash: MobileDashboardDto,
    context: Context,
    quickUnlock: QuickUnlockUiState,
    activity: FragmentActivity?,
    user: UserDto
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Security Header
        Text(
            text = "Security & Support",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )

        // Quick Unlock toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text("Quick Unlock (Fingerprint / Screen Lock)", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge,)
                // Checked in this order so that a device with no screen lock gets the setup hint,
                // even when canUseQuickUnlock is also false.
                val statusText = when {
                    !quickUnlock.hasDeviceScreenLock -> "Set device PIN/Pattern/Password first."
                    !quickUnlock.canUseQuickUnlock -> "Device credential unavailable."
                    else -> "Uses OS Fingerprint or Screen Lock; no separate m-PIN."
                }
                Text(
                    text = statusText,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Enabled only when both hasDeviceScreenLock and canUseQuickUnlock are true, so it can
            // be tapped only when the status text shows the third message.
            Switch(
                checked = quickUnlock.isEnabled,
                onCheckedChange = { isChecked ->
                    if (!isChecked) {
                        // Switching off needs no authentication, and the banner is set straight
                        // after, since no result from disableQuickUnlock is checked here.
                        viewModel.disableQuickUnlock()
                        viewModel.setStatusBanner("Quick Unlock disabled.")
                    } else {
                        // Without an activity the prompt cannot be shown.
                        if (activity != null) {
                            // Prefer a non-blank mobile number, otherwise fall back to the e-mail
                            val identifier = user.mobile?.takeIf { it.isNotBlank() } ?: user.email
                            // The identifier goes to enableQuickUnlock, which masks it as the
                            // account label. For example, a mobile of "  " is blank and falls
                            // back to the email. On success, the banner is shown only if
                            // enableQuickUnlock returns true. A failed match shows a fixed banner.
                            // Errors show their message only when it is non-blank, and the second
                            // error argument is ignored.
                            BiometricPromptHelper.authenticate(
                                activity = activity,
                                title = "Enable Quick Unlock",
                                subtitle = "Authenticate with Fingerprint or Screen Lock.",
                                onSuccess = {
                                    val enabled = viewModel.enableQuickUnlock(identifier)
                                    if (enabled) viewModel.setStatusBanner("Quick Unlock enabled cleanly.")
                                },
                                onFailedAttempt = { viewModel.setStatusBanner("Verification did not match.") },
                                onError = { message, _ ->
                                    if (!message.isNullOrBlank()) viewModel.setStatusBanner(message)
                                }
                            )
                        }
                    }
                },
                enabled = quickUnlock.hasDeviceScreenLock && quickUnlock.canUseQuickUnlock
            )
        }

        HorizontalDivider()

        // Settings entry point
        OutlinedButton(
            onClick = onOpenSettings,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The caller owns what onOpenSettings does; this button only forwards the tap.
            Text("Settings & Config")
        }

        // Password change: opens the change-password dialog that ProfileScreen shows.
        OutlinedButton(
            onClick = viewModel::openPasswordDialog,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Change Password")
        }

        // Logout
        OutlinedButton(
            onClick = viewModel::logout,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Passed as a method reference, so a tap calls logout with no arguments and no
            // confirmation here.
            Text("Sign out")
        }

        // Support contact (WhatsApp)
        val supportWhatsapp = dash.config.supportWhatsapp.trim()
        // The value is trimmed before the check, so a value of only spaces hides the button. For
        // example, " 12345 " becomes the link wa.me/12345.
        if (supportWhatsapp.isNotBlank()) {
            OutlinedButton(
                onClick = {
                    val uri = Uri.parse("https://wa.me/$supportWhatsapp")
                    runCatching {
                        // runCatching drops any exception from startActivity, such as no app being
                        // able to open the link, so the tap then does nothing.
                        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Shows the trimmed number, the same one used in the link.
                Text("WhatsApp Support: $supportWhatsapp")
            }
        }

        // Danger Zone purge button
        Button(
            onClick = viewModel::resetApp,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error,
                contentColor = MaterialTheme.colorScheme.onError
            )
        ) {
            // Tapping calls viewModel.resetApp directly; the error colours set this button apart
            // from the outlined ones above it.
            Text("Reset App Data")
        }

        // Version info
        Text(
            text = "Service Bite Partner v1.0.0-rc1-staging",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
