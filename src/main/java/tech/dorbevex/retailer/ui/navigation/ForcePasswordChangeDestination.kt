/*
 * Shows the forced password change for the back-stack entry being displayed. Once the new password
 * is saved it goes to the dashboard and takes the force_password_change entry off the back stack,
 * so Back from the dashboard leaves the app instead of reopening the form. The view model comes
 * from Hilt and is scoped to the entry.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.ui.auth.AuthViewModel
import tech.dorbevex.retailer.ui.auth.ForcePasswordChangeScreen

internal class ForcePasswordChangeDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val vm: AuthViewModel = hiltViewModel()
        ForcePasswordChangeScreen(
        viewModel = vm,
        onPasswordChanged = {
            navController.navigate(Routes.DASHBOARD) {
                popUpTo(Routes.FORCE_PASSWORD_CHANGE) { inclusive = true }
            }
        }
    )
    }
}
