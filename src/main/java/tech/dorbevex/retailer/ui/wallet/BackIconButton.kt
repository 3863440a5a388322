/*
 * Draws a back-arrow icon button that passes each tap straight to the caller's onBack callback.
 */
package tech.dorbevex.retailer.ui.wallet

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackIconButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // A null description leaves the icon without a label for screen readers.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
