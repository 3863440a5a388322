/*
 * Wires the profile screen into navigation, handing it a Hilt view model plus callbacks for OTP
 * verification, settings, the drawer, logout and back. openDrawer comes from the caller and is
 * passed through unchanged. Logout works like the settings destination's: it clears the shared
 * cachedDashboard and then resets the back stack to login.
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
import tech.dorbevex.retailer.ui.profile.ProfileScreen
import tech.dorbevex.retailer.ui.profile.ProfileViewModel

class ProfileDestination(
    private val navController: NavHostController,
    private val openDrawer: () -> Unit,
    private val cachedDashboard: MutableState<MobileDashboardDto?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val vm = hiltViewModel<ProfileViewModel>()
        // Forwards the channel, target and allowEdit values to Routes.profileOtp and navigates to
        // the route it returns.
        val onOtp = remember(navController) {
            { channel: String, target: String, allowEdit: Boolean ->
                navController.navigate(Routes.profileOtp(channel, target, allowEdit))
            }
        }
        val onSettings = remember(navController) { { navController.navigate("settings") } }
        val onLogout = remember(navController) {
            {
                // The cache is cleared first so the dashboard held during this session is not
                // reused after the next sign-in.
                cachedDashboard.value = null
                // Clear the whole back stack so the signed-in screens can't be reached again.
                navController.navigate("login") {
                    popUpTo(0) { inclusive = true }
                }
            }
        }
        // The trailing Unit discards popBackStack's Boolean result so that onBack fits a () ->
        // Unit parameter.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }

        ProfileScreen(
            viewModel = vm,
            onVerifyContactOtp = onOtp,
            onOpenSettings = onSettings,
            onOpenDrawer = openDrawer,
            onLoggedOut = onLogout,
            onBack = onBack,
        )
    }
}
