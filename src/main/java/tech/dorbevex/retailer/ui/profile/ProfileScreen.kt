/*
 * Renders the profile screen from ProfileViewModel's uiState. The top bar holds navigation,
 * refresh and logout, and the body shows a loading, error or dashboard view depending on that
 * state. User actions go either to the view model or to the caller's callbacks. Results come back
 * as state flags rather than return values: logout appears as state.loggedOut, which triggers
 * onLoggedOut, and a password change appears as showPasswordDialog. Quick-unlock data comes from a
 * separate, optional flow, and starting quick-unlock setup needs a FragmentActivity host.
 */
package tech.dorbevex.retailer.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import tech.dorbevex.retailer.core.security.FlagSecureEffect
import tech.dorbevex.retailer.core.security.QuickUnlockUiState
import tech.dorbevex.retailer.core.ui.components.OnResumeRefreshEffect
import tech.dorbevex.retailer.core.ui.components.ErrorStateView
import tech.dorbevex.retailer.core.ui.components.LoadingStateView
import tech.dorbevex.retailer.core.ui.components.OfflineBanner

/**
 * onOpenDrawer decides the screen's chrome. When it is non-null, the screen shows a menu button
 * and applies no window insets of its own. When it is null, it shows a back button wired to onBack
 * and pads for safeDrawing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    onVerifyContactOtp: (String, String, Boolean) -> Unit,
    onOpenSettings: () -> Unit = {},
    onOpenDrawer: (() -> Unit)? = null,
    onLoggedOut: () -> Unit,
    onBack: () -> Unit,
) {
    FlagSecureEffect(true)
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    // Remembering the flow per viewModel keeps the same Flow instance across recompositions, so
    // collectAsState below does not resubscribe each time the screen redraws.
    val quickUnlockFlow = remember(viewModel) { viewModel.quickUnlockState }
    // Without a quick-unlock flow the default state is shown
    val quickUnlockState = quickUnlockFlow?.collectAsState()?.value ?: QuickUnlockUiState()
    val context = LocalContext.current
    // This is null when the Compose context is not a FragmentActivity; the account card then
    // cannot show the prompt, so switching Quick Unlock on does nothing.
    val activity = context as? FragmentActivity

    // The effect is disabled while a load is running. The lambda refreshes the profile without a
    // loading indicator and re-reads which quick-unlock options the device supports.
    OnResumeRefreshEffect(enabled = !state.isLoading) {
        viewModel.refresh()
        viewModel.refreshQuickUnlockCapabilities()
    }

    // Keyed on the flag, so the effect relaunches only when loggedOut changes. onLoggedOut runs
    // once on the change to true, not on every recomposition.
    LaunchedEffect(state.loggedOut) {
        if (state.loggedOut) {
            onLoggedOut()
        }
    }

    // With a drawer host, insets are zeroed because the surrounding layout handles them. The
    // Column below consumes the Scaffold padding so that nested content does not apply the same
    // insets again.
    Scaffold(
        contentWindowInsets = if (onOpenDrawer != null) WindowInsets(0, 0, 0, 0) else WindowInsets.safeDrawing,
        topBar = {
            TopAppBar(
                title = { Text("Profile") },
                navigationIcon = {
                    if (onOpenDrawer != null) {
                        IconButton(onClick = onOpenDrawer) {
                            Icon(Icons.Default.Menu, contentDescription = "Open menu")
                        }
                    } else {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.refresh(initial = true) }) {
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                    }
                    var expanded by remember { mutableStateOf(false) }
                    Box {
                        // expanded lives inside the actions slot, so the menu's open state is
                        // remembered only while the top bar stays in composition.
                        IconButton(onClick = { expanded = true }) {
                            Icon(Icons.Default.MoreVert, contentDescription = "Profile options")
                        }
                        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                            // The menu closes before logout is requested. The outcome is not read
                            // here; it arrives later through state.loggedOut.
                            DropdownMenuItem(text = { Text("Logout") }, onClick = { expanded = false; viewModel.logout() })
                        }
                    }
                    Spacer(
                        modifier = Modifier.width(4.dp)
                    )
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .consumeWindowInsets(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The banner appears only over cached content. When there is no dashboard, the error
            // branch below reports the offline status instead.
            if (state.isOffline && state.dashboard != null) {
                OfflineBanner(onRetry = { viewModel.refresh() })
            }
            when {
                // Branch order matters. Loading or error views replace the content only when no
                // dashboard exists yet. For example, isLoading = true with a cached dashboard
                // falls through to the dashboard branch, so existing content stays visible during
                // a refresh. If nothing is loading, there is no error and no dashboard, then no
                // branch matches and the body stays empty.
                state.isLoading && state.dashboard == null -> {
                    LoadingStateView()
                }

                state.errorMessage != null && state.dashboard == null -> {
                    ErrorStateView(
                        message = state.errorMessage.orEmpty(),
                        isOffline = state.isOffline,
                        onRetry = { viewModel.refresh(initial = true) }
                    )
                }

                state.dashboard != null -> {
                    // The branch condition has already checked that dashboard is non-null, so the
                    // assertion holds here.
                    val dashboard = state.dashboard!!
                    val user = dashboard.user
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        item {
                            ProfileUserHeader(user = user, dashboard = dashboard)
                        }

                        // Null, empty and whitespace-only messages all skip the item. orEmpty only
                        // satisfies the non-null parameter type.
                        if (!state.statusBanner.isNullOrBlank()) {
                            item {
                                StatusBannerView(
                                    message = state.statusBanner.orEmpty()
                                )
                            }
                        }

                        // Email and mobile verification share the same callback.
                        // ProfileContactSection supplies its three arguments, which are passed
                        // unchanged to the caller.
                        item {
                            ProfileContactSection(
                                email = user.email,
                                mobile = user.mobile,
                                emailVerified = user.emailVerified,
                                mobileVerified = user.mobileVerified,
                                onVerifyEmail = onVerifyContactOtp,
                                onVerifyMobile = onVerifyContactOtp
                            )
                        }
                        // The account card: quick unlock (prompted inline, since it needs the
                        // host activity), settings, password change, sign-out, WhatsApp support and
                        // app reset. Settings goes to the caller; the rest go to the view model.
                        item {
                            ProfileScreenAccountCardItem(
                                onOpenSettings = onOpenSettings,
                                viewModel = viewModel,
                                dash = dashboard,
                                context = context,
                                quickUnlock = quickUnlockState,
                                activity = activity,
                                user = user,
                            )
                        }
                    }
                }
            }
        }

        // The dialog lives outside the content Column, so it can appear in any body state.
        // Dismissing it and pressing Cancel both call dismissPasswordDialog (ignored while saving);
        // Save calls submitPasswordChange, whose success closes the dialog and shows the status
        // banner.
        if (state.showPasswordDialog) {
            AlertDialog(
                onDismissRequest = { viewModel.dismissPasswordDialog() },
                title = { Text("Change Password") },
                text = { ProfileScreenPasswordForm(viewModel, uiState) },
                confirmButton = { ProfileScreenSubmitButton(viewModel, uiState) },
                dismissButton = { ProfileScreenDismissButton(viewModel, uiState) }
            )
        }
    }
}
