/*
 * Wraps the profile account card body in a full-width Material 3 card for use as one item of a
 * lazy list. It takes everything the body needs: user, dashboard data, view model, context,
 * quick-unlock state and an optional activity, and forwards them unchanged to ProfileCardContent.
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

/**
 * Profile list item that shows the account card at full width. Declared as an extension on
 * LazyItemScope, so it can only be called from inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.ProfileScreenAccountCardItem(
    onOpenSettings: () -> Unit,
    viewModel: ProfileViewModel,
    dash: MobileDashboardDto,
    context: Context,
    quickUnlock: QuickUnlockUiState,
    activity: FragmentActivity?,
    user: UserDto,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        ProfileCardContent(
            onOpenSettings = onOpenSettings,
            viewModel = viewModel,
            dash = dash,
            context = context,
            quickUnlock = quickUnlock,
            activity = activity,
            user = user,
        )
    }
}
