package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.ui.otp.DedicatedOtpScreen
import tech.dorbevex.retailer.ui.otp.ProfileOtpViewModel

/** Content of the profile OTP destination, reading channel, target and edit flag from the route arguments. */
internal fun profileOtpRouteContent(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val otpVm = hiltViewModel<ProfileOtpViewModel>()
    val channel = it.arguments?.getString("channel") ?: "MOBILE"
    val target = it.arguments?.getString("target") ?: ""
    
    val editMode = it.arguments?.getBoolean("edit") ?: false
    
    DedicatedOtpScreen(
        channelArg = channel,
        initialTarget = target,
        allowEditTarget = editMode,
        viewModel = otpVm,
        onBack = { navController.popBackStack() },
        onVerifiedReturn = { 
            // Pop back after success
            navController.popBackStack() 
        }
    )
}
