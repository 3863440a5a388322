/*
 * The shared screen states and effects: loading, error with retry, empty, the offline banner, the
 * wallet sync line, the session-expired dialog, a refresh on every resume, a poll while the screen
 * is visible, and the clock label the view models stamp after a sync.
 */
package tech.dorbevex.retailer.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.repeatOnLifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import tech.dorbevex.retailer.R

/**
 * Fills the available space and centres the branded loader with its loading message.
 */
@Composable
fun LoadingStateView() {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        DorbeVexBrandedLoader(message = stringResource(R.string.state_loading))
    }
}

@Composable
fun ErrorStateView(message: String, isOffline: Boolean = false, onRetry: () -> Unit) {
    // The children are 12 dp apart and grouped in the vertical centre.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With isOffline, the cloud icon and offline title appear above the message. The retry
        // button shows in both cases.
        if (isOffline) {
            Icon(Icons.Outlined.CloudOff, contentDescription = null, tint = MaterialTheme.colorScheme.error)
            Text(stringResource(R.string.state_offline), style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        }
        Text(message, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Button(onClick = onRetry) { Text(stringResource(R.string.state_retry)) }
    }
}

/**
 * Fills the width only, not the full size, so it can sit inside a list or under other content. The
 * subtitle line is left out when it is null.
 */
@Composable
fun EmptyStateView(title: String = stringResource(R.string.state_empty), subtitle: String? = null) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        if (subtitle != null) {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Without onRetry the banner is only a notice. The text takes the leftover width through
 * weight(1f), which pushes the retry button to the end of the row.
 */
@Composable
fun OfflineBanner(onRetry: (() -> Unit)? = null) {
    Surface(color = MaterialTheme.colorScheme.errorContainer, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Outlined.CloudOff, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer)
            Text(
                stringResource(R.string.state_offline),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall,
            )
            if (onRetry != null) {
                TextButton(onClick = onRetry) { Text(stringResource(R.string.state_retry)) }
            }
        }
    }
}

/** "Updated 10:42" after a sync, or the offline note when the figures are from the last sync. */
@Composable
fun WalletSyncStatusText(isOffline: Boolean, lastUpdatedLabel: String?) {
    // Offline takes precedence over a label, so an old time is not shown as fresh. With neither,
    // the composable returns early and draws nothing. For example, isOffline false with label
    // "10:42 AM" gives "Updated 10:42 AM" in the variant colour.
    val text = when {
        isOffline -> stringResource(R.string.last_synced_offline)
        lastUpdatedLabel != null -> "Updated $lastUpdatedLabel"
        else -> return
    }
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = if (isOffline) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
fun SessionExpiredDialog(onAcknowledge: () -> Unit) {
    // The empty onDismissRequest means a back press or a tap outside does not close the dialog.
    // Only the sign-in button, through onAcknowledge, ends it.
    AlertDialog(
        onDismissRequest = {},
        title = { Text(stringResource(R.string.state_session_expired_title)) },
        text = { Text(stringResource(R.string.state_session_expired_body)) },
        confirmButton = { Button(onClick = onAcknowledge) { Text(stringResource(R.string.sign_in_again)) } },
    )
}

/** Runs [onResume] each time the screen comes back to the foreground while [enabled]. */
@Composable
fun OnResumeRefreshEffect(enabled: Boolean, onResume: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // rememberUpdatedState lets the observer, which is added once per lifecycle owner, read the
    // newest flag and callback without being removed and re-added when they change.
    val currentEnabled by rememberUpdatedState(enabled)
    val currentOnResume by rememberUpdatedState(onResume)
    // Saved with the screen's entry, so a return from another screen is not taken for its start.
    var first by rememberSaveable { mutableStateOf(true) }
    // Keyed on the owner alone, so a new owner drops the old observer and adds one to the new
    // lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The first resume is the screen's own start, which loads by itself.
                if (!first && currentEnabled) currentOnResume()
                // Set to false even when the callback was skipped, so only the first resume of
                // this saved entry is passed over. Later resumes while disabled are simply
                // ignored.
                first = false
            }
        }
        // Adding to a lifecycle that is already resumed replays the events up to ON_RESUME at
        // once. That replayed resume is the one the first flag passes over.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

/** Calls [onPoll] every [intervalMs] while the screen is started and [enabled]. */
@Composable
fun SmartPollingEffect(enabled: Boolean, intervalMs: Long = 15_000L, onPoll: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentOnPoll by rememberUpdatedState(onPoll)
    // A change of enabled or intervalMs restarts the effect and cancels the running loop. When
    // disabled, the effect just ends.
    LaunchedEffect(lifecycleOwner, enabled, intervalMs) {
        if (!enabled) return@LaunchedEffect
        // repeatOnLifecycle cancels the loop when the screen drops below STARTED and starts a
        // fresh one on return. With the default 15,000 ms, a screen reopened after a short absence
        // first polls 15 s after reopening.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (true) {
                // The delay comes before the call, so nothing is polled the moment the loop
                // starts.
                delay(intervalMs)
                currentOnPoll()
            }
        }
    }
}

/** The local time of a sync, e.g. "10:42 AM". */
fun formatTimeStamp(): String = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date())
