/*
 * Renders the settings route from SettingsViewModel: the app theme (system, light or dark), Quick
 * Unlock on and off with the device checks that gate it, and sign-out. Theme and quick-unlock state
 * come from LockStateManager through the view model, so a theme choice applies at once and the
 * switch moves only when the manager publishes a new state. Turning Quick Unlock on first runs the
 * system prompt (BiometricPromptHelper), like the profile card does. Sign-out arrives as the view
 * model's loggedOut flag, which triggers onLogout.
 */
package tech.dorbevex.retailer.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.security.AppThemeMode
import tech.dorbevex.retailer.core.security.BiometricPromptHelper
import tech.dorbevex.retailer.core.ui.components.OnResumeRefreshEffect

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onLogout: () -> Unit,
    onBack: () -> Unit,
) {
    val lockState by viewModel.lockState.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    val loggedOut by viewModel.loggedOut.collectAsState()
    val context = LocalContext.current
    // Null when the context is not a FragmentActivity; the prompt cannot be shown then.
    val activity = context as? FragmentActivity
    // Result of the last quick-unlock action; it takes the place of the manager's notice.
    var quickUnlockMessage by remember { mutableStateOf<String?>(null) }

    // The device checks are read on entry and again on every return to the screen, e.g. after
    // the user set a screen lock in system settings.
    LaunchedEffect(Unit) { viewModel.refreshCapabilities() }
    OnResumeRefreshEffect(enabled = true) { viewModel.refreshCapabilities() }

    LaunchedEffect(loggedOut) {
        if (loggedOut) onLogout()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Theme: one radio row per mode; the choice is stored and applied by MainActivity.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text("Appearance", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    AppThemeMode.entries.forEach { mode ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = themeMode == mode,
                                    onClick = { viewModel.setThemeMode(mode) },
                                    role = Role.RadioButton
                                )
                                .padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(selected = themeMode == mode, onClick = null)
                            Spacer(Modifier.width(12.dp))
                            Text(
                                when (mode) {
                                    AppThemeMode.SYSTEM -> "System default"
                                    AppThemeMode.LIGHT -> "Light"
                                    AppThemeMode.DARK -> "Dark"
                                }
                            )
                        }
                    }
                }
            }

            // Quick Unlock, with the same device checks and messages as the profile card.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text("Security", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Quick Unlock (Fingerprint / Screen Lock)", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                            // A device without a screen lock gets the setup hint first.
                            val statusText = when {
                                !lockState.hasDeviceScreenLock -> "Set device PIN/Pattern/Password first."
                                !lockState.canUseQuickUnlock -> "Device credential unavailable."
                                else -> "Uses OS Fingerprint or Screen Lock; no separate m-PIN."
                            }
                            Text(
                                text = statusText,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        Switch(
                            checked = lockState.isEnabled,
                            onCheckedChange = { isChecked ->
                                if (!isChecked) {
                                    viewModel.disableQuickUnlock()
                                    quickUnlockMessage = "Quick Unlock disabled."
                                } else {
                                    if (activity != null) {
                                        BiometricPromptHelper.authenticate(
                                            activity = activity,
                                            title = "Enable Quick Unlock",
                                            subtitle = "Authenticate with Fingerprint or Screen Lock.",
                                            onSuccess = {
                                                // Settings has no user profile at hand, so the
                                                // label is the one the manager holds (masking it
                                                // again keeps it as it is); with none the manager
                                                // stores its own default.
                                                val enabled = viewModel.enableQuickUnlock(lockState.maskedAccountLabel.orEmpty())
                                                quickUnlockMessage = if (enabled) "Quick Unlock enabled cleanly." else "Device credential unavailable."
                                            },
                                            onFailedAttempt = { quickUnlockMessage = "Verification did not match." },
                                            onError = { message, _ ->
                                                if (!message.isNullOrBlank()) quickUnlockMessage = message
                                            }
                                        )
                                    }
                                }
                            },
                            enabled = lockState.hasDeviceScreenLock && lockState.canUseQuickUnlock
                        )
                    }
                    // The manager's notice (e.g. the reset after a password change) shows until a
                    // quick-unlock action here replaces it.
                    val notice = quickUnlockMessage ?: lockState.statusNotice
                    if (!notice.isNullOrBlank()) {
                        HorizontalDivider()
                        Text(
                            text = notice,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            // Sign-out: the view model logs out and then raises loggedOut, which calls onLogout.
            Button(
                onClick = viewModel::signOut,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError
                )
            ) {
                Text(stringResource(R.string.logout))
            }
        }
    }
}
