/*
 * Holds immutable state for the profile OTP screen; otpSent and isSubmitEnabled are computed from
 * other fields, not stored.
 */
package tech.dorbevex.retailer.ui.otp

import java.util.UUID

data class ProfileOtpUiState(
    val initialized: Boolean = false,
    val channel: ProfileOtpChannel = ProfileOtpChannel.MOBILE,
    val targetInput: String = "",
    val consentChecked: Boolean = true,
    val isEditingTarget: Boolean = false,
    val contextToken: String = UUID.randomUUID().toString(),
    val challengeId: String? = null,
    val otpDigits: String = "",
    val resendSecondsRemaining: Int = 0,
    val expiryMinutesHint: Int = 5,
    val isSending: Boolean = false,
    val isVerifying: Boolean = false,
    val isOffline: Boolean = false,
    val statusMessage: String? = null,
    val errorMessage: String? = null,
    val verifiedCompleted: Boolean = false
) {
    val otpSent: Boolean get() = !challengeId.isNullOrBlank()
    /**
     * Needs a non-blank challengeId, exactly six digits ("12345" keeps it disabled), and no send
     * or verify running.
     */
    val isSubmitEnabled: Boolean
        get() = !isSending && !isVerifying && otpSent && otpDigits.length == 6
}
