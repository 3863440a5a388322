/*
 * Hosts the settings screen inside navigation, giving it a Hilt view model and two callbacks.
 * Logout also clears cachedDashboard, a MutableState the caller passes in, so no dashboard data
 * from this session survives the return to login.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.ui.settings.SettingsScreen
import tech.dorbevex.retailer.ui.settings.SettingsViewModel

class SettingsDestination(
    private val navController: NavHostController,
    private val cachedDashboard: MutableState<MobileDashboardDto?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // hiltViewModel scopes the view model to the current back stack entry, so it lives only as
        // long as this settings entry.
        val vm = hiltViewModel<SettingsViewModel>()
        val onLogout = remember(navController) {
            {
                // The cache is cleared before navigating, so anything that reads it after login
                // starts from null.
                cachedDashboard.value = null
                // Clear the whole back stack so the signed-in screens can't be reached again.
                navController.navigate("login") {
                    popUpTo(0) { inclusive = true }
                }
            }
        }
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }

        SettingsScreen(
            viewModel = vm,
            onLogout = onLogout,
            onBack = onBack,
        )
    }
}
