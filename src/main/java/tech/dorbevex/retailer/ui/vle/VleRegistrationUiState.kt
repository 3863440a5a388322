/*
 * Holds the complete, immutable state of a multi-step VLE registration screen. It covers the busy
 * flags, the separate mobile and email OTP updater fields, the form inputs, and the preview and
 * submit results. Verification status and wallet shortfall are derived from the loaded user and
 * config.
 */
package tech.dorbevex.retailer.ui.vle

import java.util.UUID
import tech.dorbevex.retailer.core.model.AccountVleDto
import tech.dorbevex.retailer.core.model.CustomerConfigDto
import tech.dorbevex.retailer.core.model.UserDto
import tech.dorbevex.retailer.core.model.VlePreviewResponseDto

/**
 * Defaults describe the state before the first load: loading, with both consents ticked.
 * mobileContext gets a new random UUID only when it is not passed in, and copy() keeps the
 * existing one.
 */
public data class VleRegistrationUiState(
    val currentStep: Int = 1,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isPreviewing: Boolean = false,
    val isSubmitting: Boolean = false,
    val isCheckingApproval: Boolean = false,
    val consentChecked: Boolean = true,
    val isOffline: Boolean = false,
    val lastUpdatedLabel: String? = null,
    val walletBalance: Long = 0L,                 // paise
    val cashfreeMinAmount: Long = 100L,
    val user: UserDto? = null,
    val config: CustomerConfigDto = CustomerConfigDto(),
    val accountVle: AccountVleDto = AccountVleDto(),
    val showMobileUpdater: Boolean = false,
    val mobileInput: String = "",
    val mobileEditorDirty: Boolean = false,
    val mobileConsentChecked: Boolean = true,
    val mobileContext: String = UUID.randomUUID().toString(),
    val mobileChallengeId: String? = null,
    val mobileOtpCode: String = "",
    val isSendingMobileOtp: Boolean = false,
    val isVerifyingMobileOtp: Boolean = false,
    val mobileOtpStatusBanner: String? = null,
    val showEmailUpdater: Boolean = false,
    val emailInput: String = "",
    val emailEditorDirty: Boolean = false,
    val emailChallengeId: String? = null,
    val emailOtpCode: String = "",
    val isSendingEmailOtp: Boolean = false,
    val isVerifyingEmailOtp: Boolean = false,
    val emailOtpStatusBanner: String? = null,
    val fullName: String = "",
    val fullNameInitialized: Boolean = false,
    val shopName: String = "",
    val location: String = "",
    val stateCode: String = "",
    val pinCode: String = "",
    val aadhaar: String = "",
    val pan: String = "",
    val previewResult: VlePreviewResponseDto? = null,
    val approvalBanner: String? = null,
    val errorMessage: String? = null,
    val resumeNotice: String? = null,
    val submittedOrderId: String? = null,
) {

    // Trimmed, and empty when there is no user or no mobile.
    public val registeredMobile: String get() = user?.mobile?.trim().orEmpty()
    public val registeredEmail: String get() = user?.email?.trim().orEmpty()

    public val mobileVerified: Boolean get() = user?.let {
        // Needs both the server flag and exactly ten digits starting 6 to 9. For example,
        // "9876543210" passes, while "5876543210" and "+919876543210" fail.
        it.mobileVerified && Regex("^[6-9]\\d{9}$").matches(registeredMobile)
    } ?: false

    // False when there is no user, or when the trimmed email is empty even if flagged verified.
    public val emailVerified: Boolean get() = user?.let {
        it.emailVerified && registeredEmail.isNotEmpty()
    } ?: false

    public val shortfallPaise: Long
        get() {
            // With no vle rate configured there is no shortfall.
            val required = config.rates.vle ?: return 0L
            // Uses the same unit as walletBalance and never goes negative. For example, 50000
            // minus 20000 gives 30000, while 50000 minus 60000 gives 0.
            return (required - walletBalance).coerceAtLeast(0L)
        }
}
