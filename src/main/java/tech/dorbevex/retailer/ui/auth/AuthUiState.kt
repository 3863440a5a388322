package tech.dorbevex.retailer.ui.auth

import tech.dorbevex.retailer.core.model.LoginStatusDto
import tech.dorbevex.retailer.core.model.OtpOptionsDto

/** UI state for login, OTP, and password-change screens. */
data class AuthUiState(
    val identifier: String = "",
    val password: String = "",
    val loginStatus: LoginStatusDto? = null,
    val otpOptions: OtpOptionsDto = OtpOptionsDto(),
    val otpMobile: String = "",
    val otpChannel: String = "WHATSAPP",
    val otpConsent: Boolean = true,
    val otpChallengeId: String? = null,
    val otpChallengeLabel: String? = null,
    val otpCode: String = "",
    val otpResendSeconds: Int = 0,
    val otpInfoMessage: String? = null,
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isLoading: Boolean = false,
    val isOffline: Boolean = false,
    val errorMessage: String? = null,
    val authSuccessMustChangePassword: Boolean? = null,
)
