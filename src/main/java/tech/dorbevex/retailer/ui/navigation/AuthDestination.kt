/*
 * Shows the OTP login screen and, after sign-in, sends the user to the forced password change or
 * to the dashboard, depending on the flag the screen returns.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.ui.auth.AuthViewModel
import tech.dorbevex.retailer.ui.auth.OtpLoginScreen

internal class AuthDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val vm: AuthViewModel = hiltViewModel()
        OtpLoginScreen(
        vm = vm,
        onBack = { navController.popBackStack() },
        onAuthed = { forcePw ->
            // Leave the login screen off the back stack once signed in.
            navController.navigate(if (forcePw) "force_password_change" else "dashboard") {
                // Setting inclusive removes the "login" entry itself, not just the entries above
                // it.
                popUpTo("login") { inclusive = true }
            }
        }
    )
    }
}
