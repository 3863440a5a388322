/*
 * Shows the system prompt that verifies the user with a biometric or the device screen lock
 * (androidx.biometric) and reports the outcome: success, a rejected attempt (the prompt stays
 * open), or an error with its message and whether the user should fall back to the password.
 */
package tech.dorbevex.retailer.core.security

import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object BiometricPromptHelper {
    fun authenticate(
        activity: FragmentActivity,
        title: String,
        subtitle: String,
        description: String? = null,
        onSuccess: () -> Unit,
        onFailedAttempt: () -> Unit,
        onError: (message: String?, usePassword: Boolean) -> Unit,
    ) {
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()

                override fun onAuthenticationFailed() = onFailedAttempt()

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    // A permanent lockout can only be cleared by the full sign-in.
                    onError(errString.toString(), errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT)
                }
            },
        )
        prompt.authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setDescription(description)
                .setAllowedAuthenticators(BIOMETRIC_WEAK or DEVICE_CREDENTIAL)
                .build(),
        )
    }
}
