/*
 * Wraps the profile account card body in a full-width Material 3 card for use as one item of a
 * lazy list. The constructor captures everything the body needs: user, dashboard data, view model,
 * context, quick-unlock state and an optional activity. Content then forwards them unchanged.
 */
package tech.dorbevex.retailer.ui.profile

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.core.model.UserDto
import tech.dorbevex.retailer.core.security.QuickUnlockUiState

/** Profile list item that shows the account card at full width. */
private class ProfileScreenAccountCardItem(
    private val onOpenSettings: () -> Unit,
    private val viewModel: ProfileViewModel,
    private val dash: MobileDashboardDto,
    private val context: Context,
    private val quickUnlock: QuickUnlockUiState,
    private val activity: FragmentActivity?,
    private val user: UserDto,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Card(modifier = Modifier.fillMaxWidth()) {
            // Arguments are passed by position, so their order must match the parameter list of
            // accountProfileCardBody.
            accountProfileCardBody(
                user,
                onOpenSettings,
                dash,
                viewModel,
                context,
                quickUnlock,
                activity,
            )
        }
    }
}
