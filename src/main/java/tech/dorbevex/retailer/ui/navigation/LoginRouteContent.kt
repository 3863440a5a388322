/*
 * Builds the login destination's composable. It gets an AuthViewModel scoped to this back stack
 * entry and passes it to LoginScreen. It then routes the OTP link, and routes a successful sign-in
 * to the forced password change or the dashboard based on the flag LoginScreen reports.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.ui.auth.AuthViewModel
import tech.dorbevex.retailer.ui.auth.LoginScreen

/** Content of the login destination; on success it replaces the login entry on the back stack. */
internal fun loginRouteContent(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val authVm = hiltViewModel<AuthViewModel>()
    LoginScreen(
        viewModel = authVm,
        onNavigateToOtp = { navController.navigate("otp_login") },
        onLoginSuccess = { mustChangePassword ->
            val destination = if (mustChangePassword) "force_password_change" else "dashboard"
            navController.navigate(destination) {
                // Inclusive popping removes the login entry too, so Back from the next screen
                // leaves the app instead of reopening the form.
                popUpTo("login") { inclusive = true }
            }
        }
    )
}
