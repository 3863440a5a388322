/*
 * Drives a multi-step VLE registration screen. Everything lives in one immutable state object held
 * in a MutableStateFlow, and every handler replaces it through update with copy. loadState pulls
 * the dashboard to fill in the user, config, wallet and account data, and it runs again silently
 * after each successful server action. Step 1 needs the registered mobile and email to be
 * confirmed by OTP challenges: a send call stores a challenge id, and the matching verify call
 * consumes it. The screen then goes from step 1 to step 3 by way of previewVle checks, and
 * submitVleRegistration sends the form with the configured fee.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.ui.components.formatTimeStamp
import tech.dorbevex.retailer.data.repository.PanServicesRepository
import tech.dorbevex.retailer.data.repository.RetailerRepository
import tech.dorbevex.retailer.data.repository.VleFormInput

/**
 * Collaborates with two repositories. RetailerRepository supplies dashboard data, and
 * PanServicesRepository handles the OTP, preview, submit and approval calls. Every call returns
 * ApiResult, and each caller turns that into either field updates or errorMessage plus isOffline.
 */
@HiltViewModel
class VleRegistrationViewModel @Inject constructor(
    private val retailerRepository: RetailerRepository,
    private val panServicesRepository: PanServicesRepository,
) : ViewModel() {

    /**
     * The single source of truth for the screen. Each change goes through update, so concurrent
     * coroutines each apply their copy to the latest value instead of overwriting one another with
     * stale snapshots.
     */
    private val _uiState = MutableStateFlow(VleRegistrationUiState())
    val uiState: StateFlow<VleRegistrationUiState> = _uiState.asStateFlow()

    /**
     * Starts the first, non-silent load as soon as the ViewModel is built, so the screen shows the
     * full loading state until a user arrives.
     */
    init {
        loadState()
    }

    /**
     * silent marks a background refresh, as done after OTP, submit or approval actions.
     * fromWalletReturn also enables the wallet notice and the step 3 preview refresh.
     */
    fun loadState(silent: Boolean = false, fromWalletReturn: Boolean = false) {
        viewModelScope.launch {
            // Chooses between the spinner and the refresh indicator before the request.
            // silent=false with no user gives isLoading=true and isRefreshing=false. Any silent
            // call, or any call once a user exists, gives isLoading=false and isRefreshing=true. A
            // silent refresh keeps the current error on screen instead of clearing it.
            _uiState.update {
                it.copy(
                    isLoading = !silent && it.user == null,
                    isRefreshing = silent || it.user != null,
                    isOffline = false,
                    errorMessage = if (silent) it.errorMessage else null,
                )
            }
            when (val result = retailerRepository.getDashboard()) {
                is ApiResult.Success -> {
                    val data = result.data
                    // Each entry in states is a list whose first element is matched against
                    // stateCode.
                    val states = data.config.states
                    // Read before the update so it can be compared with the new balance, which
                    // decides whether the wallet notice is shown.
                    val previousBalance = _uiState.value.walletBalance
                    // Example of the stateCode rule: the current code is "KA" and states holds
                    // only an entry starting with "MH", so stateCode becomes "MH". If states is
                    // empty, it becomes "".
                    _uiState.update { current ->
                        // Keep the chosen state only while it is still offered, otherwise fall back to the first one
                        val stateCode = current.stateCode.takeIf { code ->
                            code.isNotBlank() && states.any { entry -> entry.firstOrNull() == code }
                        } ?: states.firstOrNull()?.firstOrNull() ?: ""
                        current.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isOffline = false,
                            lastUpdatedLabel = formatTimeStamp(),
                            walletBalance = data.walletBalance,
                            cashfreeMinAmount = data.cashfree.minAmount,
                            user = data.user,
                            config = data.config,
                            accountVle = data.accountVle,
                            mobileInput = if (!current.mobileEditorDirty) {
                                data.user.mobile ?: ""
                            } else {
                                current.mobileInput
                            },
                            emailInput = if (!current.emailEditorDirty) data.user.email else current.emailInput,
                            fullName = if (!current.fullNameInitialized && current.fullName.isBlank()) {
                                data.user.name.trim()
                            } else {
                                current.fullName
                            },
                            fullNameInitialized = true,
                            stateCode = stateCode,
                            resumeNotice = if (fromWalletReturn && data.walletBalance != previousBalance) {
                                "Wallet balance refreshed. Review summary and confirm manually."
                            } else {
                                current.resumeNotice
                            },
                        )
                    }
                    // The preview is fetched again only for a wallet return while the user sits on
                    // the final step with a verified mobile. The values are read again from
                    // _uiState because the update above has just replaced them.
                    if (!fromWalletReturn ||
                        _uiState.value.currentStep != 3 ||
                        !_uiState.value.mobileVerified
                    ) {
                        return@launch
                    }
                    // A failed preview here is ignored, and the previous previewResult stays in
                    // place.
                    val preview = panServicesRepository.previewVle(_uiState.value.registeredMobile)
                    if (preview is ApiResult.Success) {
                        _uiState.update { it.copy(previewResult = preview.data) }
                    }
                }
                is ApiResult.Error -> {
                    // On failure, an already loaded screen doing a silent refresh keeps its
                    // current error instead of showing the new one. In every other case the
                    // repository message is shown.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isOffline = result.isOffline,
                            errorMessage = if (it.user != null && silent) it.errorMessage else result.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * Opening the editor pre-fills the input with the registered mobile only if the field is
     * blank. Closing the editor leaves the input as it is.
     */
    fun toggleMobileUpdater(show: Boolean) {
        _uiState.update {
            it.copy(
                showMobileUpdater = show,
                mobileInput = if (show && it.mobileInput.isBlank()) it.registeredMobile else it.mobileInput,
                errorMessage = null,
            )
        }
    }

    /**
     * Keeps only digits, up to 10. Any edit marks the field dirty and drops the pending challenge
     * and code, so an OTP is always checked against the number it was sent to. Example: "+91
     * 98765-43210" gives "9198765432", because the filter keeps the first ten digits, including
     * the country code.
     */
    fun onMobileInputChanged(value: String) {
        val digits = value.filter { it.isDigit() }.take(10)
        _uiState.update {
            it.copy(
                mobileInput = digits,
                mobileEditorDirty = true,
                mobileChallengeId = null,
                mobileOtpCode = "",
                mobileOtpStatusBanner = null,
                errorMessage = null,
            )
        }
    }

    fun onMobileConsentChanged(checked: Boolean) {
        _uiState.update { it.copy(mobileConsentChecked = checked, errorMessage = null) }
    }

    /**
     * Upper-cased and capped at 20 characters. verifyMobileOtp only needs at least 6 characters
     * after trimming.
     */
    fun onMobileOtpCodeChanged(value: String) {
        _uiState.update {
            it.copy(
                mobileOtpCode = value.uppercase().take(20),
                errorMessage = null,
            )
        }
    }

    /**
     * Works on a snapshot taken at call time. The flag guard drops repeat taps while a send is in
     * flight.
     */
    fun sendMobileOtp() {
        val state = _uiState.value
        if (state.isSendingMobileOtp) return
        val mobile = state.mobileInput.trim()
        // Accepts exactly 10 digits starting with 6 to 9. Example: "9876543210" passes, and
        // "5876543210" fails.
        if (!mobile.matches(Regex("^[6-9]\\d{9}$"))) {
            _uiState.update { it.copy(errorMessage = "Enter a valid 10-digit Indian mobile number.") }
            return
        }
        // Consent is checked only after the number format, so an invalid number is always reported
        // first.
        if (!state.mobileConsentChecked) {
            _uiState.update { it.copy(errorMessage = "Confirm consent to receive WhatsApp OTP.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSendingMobileOtp = true, mobileOtpStatusBanner = null, errorMessage = null) }
            when (
                val result = panServicesRepository.sendProfileMobileOtp(
                    mobile,
                    true,
                    state.mobileContext,
                )
            ) {
                is ApiResult.Success -> {
                    // The server may report the number as already verified. In that case no
                    // challenge is stored, the editor closes, and a silent reload brings in the
                    // updated user. If the response has no user, the current one is kept.
                    if (result.data.alreadyVerified) {
                        _uiState.update {
                            it.copy(
                                user = result.data.user ?: it.user,
                                showMobileUpdater = false,
                                isSendingMobileOtp = false,
                                mobileOtpStatusBanner = result.data.message,
                            )
                        }
                        loadState(silent = true)
                    } else {
                        // The challenge id stored here is what verifyMobileOtp requires. It is
                        // cleared again by any edit to the number.
                        _uiState.update {
                            it.copy(
                                mobileChallengeId = result.data.challengeId,
                                isSendingMobileOtp = false,
                                mobileOtpStatusBanner = result.data.message,
                            )
                        }
                    }
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isSendingMobileOtp = false,
                            isOffline = result.isOffline,
                            errorMessage = result.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * The guards run in a fixed order: a verify already in flight, then a missing challenge, then
     * a code that is too short. Only the first failing guard sets its message.
     */
    fun verifyMobileOtp() {
        val state = _uiState.value
        val challengeId = state.mobileChallengeId
        if (state.isVerifyingMobileOtp) return
        if (challengeId.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "Send WhatsApp OTP first.") }
            return
        }
        if (state.mobileOtpCode.trim().length < 6) {
            _uiState.update { it.copy(errorMessage = "Enter the complete OTP (e.g. VERIFY-123456).") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isVerifyingMobileOtp = true, errorMessage = null) }
            // Sends the challenge, the trimmed number from the snapshot and the code exactly as
            // typed. Editing the number clears the challenge, so the number always matches the one
            // used by sendMobileOtp.
            when (
                val result = panServicesRepository.verifyProfileMobileOtp(
                    challengeId,
                    state.mobileInput.trim(),
                    state.mobileOtpCode,
                    state.mobileContext,
                )
            ) {
                is ApiResult.Success -> {
                    // On success the user comes from the response, and the dirty flag is reset.
                    // The silent reload that follows can then refill the mobile field from the
                    // server profile.
                    _uiState.update {
                        it.copy(
                            user = result.data.user,
                            showMobileUpdater = false,
                            mobileEditorDirty = false,
                            mobileChallengeId = null,
                            mobileOtpCode = "",
                            isVerifyingMobileOtp = false,
                            mobileOtpStatusBanner = result.data.message,
                        )
                    }
                    loadState(silent = true)
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isVerifyingMobileOtp = false,
                            isOffline = result.isOffline,
                            errorMessage = result.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * Mirrors toggleMobileUpdater for email: the input is pre-filled from the registered email
     * only when it is blank.
     */
    fun toggleEmailUpdater(show: Boolean) {
        _uiState.update {
            it.copy(
                showEmailUpdater = show,
                emailInput = if (show && it.emailInput.isBlank()) it.registeredEmail else it.emailInput,
                errorMessage = null,
            )
        }
    }

    /**
     * Capped at 150 characters. Like the mobile input, any edit invalidates the pending challenge
     * and code.
     */
    fun onEmailInputChanged(value: String) {
        _uiState.update {
            it.copy(
                emailInput = value.take(150),
                emailEditorDirty = true,
                emailChallengeId = null,
                emailOtpCode = "",
                emailOtpStatusBanner = null,
                errorMessage = null,
            )
        }
    }

    /**
     * The email code is digits only, at most 6, which matches the ^\d{6}$ check in verifyEmailOtp.
     */
    fun onEmailOtpCodeChanged(value: String) {
        val digits = value.filter { it.isDigit() }.take(6)
        _uiState.update {
            it.copy(
                emailOtpCode = digits,
                errorMessage = null,
            )
        }
    }

    fun sendEmailOtp() {
        val state = _uiState.value
        if (state.isSendingEmailOtp) return
        // Trimmed and lower-cased before validation and sending. verifyEmailOtp applies the same
        // normalisation, so both calls carry the same address.
        val email = state.emailInput.trim().lowercase()
        if (!email.matches(Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"))) {
            _uiState.update { it.copy(errorMessage = "Enter a valid email address.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSendingEmailOtp = true, emailOtpStatusBanner = null, errorMessage = null) }
            when (val result = panServicesRepository.sendProfileEmailOtp(email)) {
                is ApiResult.Success -> {
                    // Same already-verified shortcut as the mobile flow: the editor closes, no
                    // challenge is stored, and a silent reload follows.
                    if (result.data.alreadyVerified) {
                        _uiState.update {
                            it.copy(
                                user = result.data.user ?: it.user,
                                showEmailUpdater = false,
                                isSendingEmailOtp = false,
                                emailOtpStatusBanner = result.data.message,
                            )
                        }
                        loadState(silent = true)
                    } else {
                        _uiState.update {
                            it.copy(
                                emailChallengeId = result.data.challengeId,
                                isSendingEmailOtp = false,
                                emailOtpStatusBanner = result.data.message,
                            )
                        }
                    }
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isSendingEmailOtp = false,
                            isOffline = result.isOffline,
                            errorMessage = result.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * The challenge must exist first. After that, the code must be exactly six digits, so a partly
     * entered code never reaches the server.
     */
    fun verifyEmailOtp() {
        val state = _uiState.value
        val challengeId = state.emailChallengeId
        if (state.isVerifyingEmailOtp) return
        if (challengeId.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "Send Email OTP first.") }
            return
        }
        if (!state.emailOtpCode.trim().matches(Regex("^\\d{6}$"))) {
            _uiState.update { it.copy(errorMessage = "Enter the 6-digit Email OTP.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isVerifyingEmailOtp = true, errorMessage = null) }
            when (
                val result = panServicesRepository.verifyProfileEmailOtp(
                    challengeId,
                    state.emailInput.trim().lowercase(),
                    state.emailOtpCode,
                )
            ) {
                is ApiResult.Success -> {
                    // As with mobile, resetting emailEditorDirty lets the following silent reload
                    // refill the email field from the profile.
                    _uiState.update {
                        it.copy(
                            user = result.data.user,
                            showEmailUpdater = false,
                            emailEditorDirty = false,
                            emailChallengeId = null,
                            emailOtpCode = "",
                            isVerifyingEmailOtp = false,
                            emailOtpStatusBanner = result.data.message,
                        )
                    }
                    loadState(silent = true)
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isVerifyingEmailOtp = false,
                            isOffline = result.isOffline,
                            errorMessage = result.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * The step 2 text inputs below only clamp their length. Whether a field is empty or well
     * formed is checked later in validateStep2.
     */
    fun onFullNameChanged(value: String) {
        _uiState.update {
            it.copy(
                fullName = value.take(150),
                errorMessage = null,
            )
        }
    }

    fun onShopNameChanged(value: String) {
        _uiState.update {
            it.copy(
                shopName = value.take(150),
                errorMessage = null,
            )
        }
    }

    fun onLocationChanged(value: String) {
        _uiState.update {
            it.copy(
                location = value.take(300),
                errorMessage = null,
            )
        }
    }

    /**
     * Stores the code as given. loadState replaces it on the next refresh if the code is no longer
     * offered.
     */
    fun onStateSelected(code: String) {
        _uiState.update {
            it.copy(
                stateCode = code,
                errorMessage = null,
            )
        }
    }

    /**
     * Digits only, capped at 6. The separate rule that the first digit cannot be 0 is enforced in
     * validateStep2.
     */
    fun onPinCodeChanged(value: String) {
        val digits = value.filter { it.isDigit() }.take(6)
        _uiState.update {
            it.copy(
                pinCode = digits,
                errorMessage = null,
            )
        }
    }

    /**
     * Digits only, capped at 12. validateStep2 also requires the first digit to be 2 to 9.
     */
    fun onAadhaarChanged(value: String) {
        val digits = value.filter { it.isDigit() }.take(12)
        _uiState.update {
            it.copy(
                aadhaar = digits,
                errorMessage = null,
            )
        }
    }

    /**
     * Upper-cases first and then drops non-alphanumerics, capped at 10. Example: "abcde 1234f"
     * gives "ABCDE1234F".
     */
    fun onPanChanged(value: String) {
        val clean = value.uppercase().filter { it.isLetterOrDigit() }.take(10)
        _uiState.update {
            it.copy(
                pan = clean,
                errorMessage = null,
            )
        }
    }

    fun onConsentChanged(checked: Boolean) {
        _uiState.update {
            it.copy(
                consentChecked = checked,
                errorMessage = null,
            )
        }
    }

    /**
     * Steps cannot move while a preview or submit is running, and step 1 is the floor. Going back
     * also clears any wallet-return notice.
     */
    fun goBackStep() {
        val state = _uiState.value
        if (state.isSubmitting || state.isPreviewing || state.currentStep <= 1) return
        _uiState.update {
            it.copy(
                currentStep = it.currentStep - 1,
                errorMessage = null,
                resumeNotice = null,
            )
        }
    }

    /**
     * The checks run in order: mobile verified, email verified, service enabled with a VLE rate
     * set, and the account eligible to create a VLE. Only after all of them pass is the server
     * preview requested.
     */
    fun proceedFromStep1() {
        val state = _uiState.value
        if (state.isPreviewing || state.isSubmitting) return
        if (!state.mobileVerified) {
            _uiState.update {
                it.copy(errorMessage = "Verify your registered mobile number with WhatsApp OTP first.")
            }
            return
        }
        if (!state.emailVerified) {
            _uiState.update {
                it.copy(errorMessage = "Verify your registered email address with Email OTP first.")
            }
            return
        }

        if (!state.config.servicesAvailable || state.config.rates.vle == null) {
            _uiState.update { it.copy(errorMessage = "VLE registration service is temporarily unavailable.") }
            return
        }

        // The account is blocked if it already has a VLE, cannot create one, or has a blocking
        // order. The blocking order's own message is shown when present, and the generic text is
        // used otherwise.
        if (state.accountVle.hasVle || !state.accountVle.canCreate || state.accountVle.blockingOrder != null) {
            _uiState.update {
                it.copy(
                    errorMessage = state.accountVle.blockingOrder?.message
                        ?: "A VLE ID or active registration order already exists on this account.",
                )
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isPreviewing = true, isOffline = false, errorMessage = null) }
            // Uses the snapshot's registeredMobile. Only a preview with canSubmit moves the user
            // to step 2. A refused preview is still stored, so the UI can show its details
            // alongside the error.
            when (val preview = panServicesRepository.previewVle(state.registeredMobile)) {
                is ApiResult.Success -> {
                    if (preview.data.canSubmit) {
                        _uiState.update {
                            it.copy(
                                isPreviewing = false,
                                currentStep = 2,
                                previewResult = preview.data,
                                errorMessage = null,
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                isPreviewing = false,
                                previewResult = preview.data,
                                errorMessage = preview.data.existing?.message
                                    ?: "Mobile already has an active or completed VLE registration.",
                            )
                        }
                    }
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isPreviewing = false,
                            isOffline = preview.isOffline,
                            errorMessage = preview.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * Blocked while a preview or submit is running, like proceedFromStep1.
     */
    fun proceedFromStep2() {
        val state = _uiState.value
        if (state.isPreviewing || state.isSubmitting) return

        // Validate locally before preview
        val validationError = validateStep2(state)
        if (validationError != null) {
            _uiState.update { it.copy(errorMessage = validationError) }
            return
        }

        // Runs after field validation. If verification has been lost, for example after a refresh,
        // the user is sent back to step 1 and the typed fields are kept.
        if (!state.mobileVerified || !state.emailVerified) {
            _uiState.update {
                it.copy(
                    currentStep = 1,
                    errorMessage = "Verify your registered mobile & email before continuing.",
                )
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isPreviewing = true, isOffline = false, errorMessage = null) }
            when (val preview = panServicesRepository.previewVle(state.registeredMobile)) {
                is ApiResult.Success -> {
                    // Reaching step 3 also sets consentChecked to true and clears the wallet
                    // notice. The stored previewResult is the one submitVleRegistration relies on.
                    if (preview.data.canSubmit) {
                        _uiState.update {
                            it.copy(
                                isPreviewing = false,
                                currentStep = 3,
                                consentChecked = true,
                                previewResult = preview.data,
                                errorMessage = null,
                                resumeNotice = null,
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                isPreviewing = false,
                                previewResult = preview.data,
                                errorMessage = preview.data.existing?.message
                                    ?: "Mobile already has an active or completed VLE registration.",
                            )
                        }
                    }
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isPreviewing = false,
                            isOffline = preview.isOffline,
                            errorMessage = preview.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * Suggests whichever is larger, the gateway minimum or the shortfall. Example:
     * cashfreeMinAmount 10000 and shortfallPaise 4500 give 10000, and a shortfall of 25000 gives
     * 25000.
     */
    fun suggestedTopupPaise(): Long {
        val state = _uiState.value
        return maxOf(state.cashfreeMinAmount, state.shortfallPaise)
    }

    /**
     * Quietly does nothing without a configured VLE rate, or unless the user is on step 3 with
     * consent and a preview that allows submission. No error message is set in those cases.
     */
    fun submitVleRegistration() {
        val state = _uiState.value
        val rawVleFee = state.config.rates.vle ?: return
        val preview = state.previewResult
        if (state.isSubmitting || state.currentStep != 3 || !state.consentChecked || preview == null ||
            !preview.canSubmit
        ) {
            return
        }
        if (!state.mobileVerified || !state.emailVerified) {
            _uiState.update {
                it.copy(
                    currentStep = 1,
                    errorMessage = "Verified mobile and email are required.",
                )
            }
            return
        }

        // Fields are trimmed, the email is lower-cased and the PAN upper-cased. The normalised
        // mobile from the preview is preferred, and the registered mobile is used when that is
        // blank.
        val input = VleFormInput(
            state.fullName.trim(),
            preview.normalizedMobile.ifBlank { state.registeredMobile },
            state.registeredEmail.lowercase(),
            state.shopName.trim(),
            state.location.trim(),
            state.stateCode.trim(),
            state.pinCode.trim(),
            state.aadhaar.trim(),
            state.pan.trim().uppercase(),
        )

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, isOffline = false, errorMessage = null) }
            // Passes the raw rate from config as the fee, together with the form input.
            when (val result = panServicesRepository.submitVleRegistration(input, rawVleFee)) {
                is ApiResult.Success -> {
                    // On success the flow resets to step 1, the Aadhaar and PAN entries and the
                    // preview are cleared, and the order id is published for the UI. The silent
                    // reload then picks up the new account VLE state.
                    _uiState.update {
                        it.copy(
                            currentStep = 1,
                            isSubmitting = false,
                            aadhaar = "",
                            pan = "",
                            previewResult = null,
                            errorMessage = null,
                            resumeNotice = null,
                            submittedOrderId = result.data.order.id,
                        )
                    }
                    loadState(silent = true)
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            isOffline = result.isOffline,
                            errorMessage = result.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the account has no own VLE id, when a check is already running, or during
     * the initial full load.
     */
    fun checkApprovalStatus() {
        val state = _uiState.value
        val vleId = state.accountVle.ownVle?.id ?: return
        if (state.isCheckingApproval || state.isLoading) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isCheckingApproval = true,
                    isOffline = false,
                    approvalBanner = null,
                    errorMessage = null,
                )
            }
            when (val result = panServicesRepository.checkVleApproval(vleId)) {
                is ApiResult.Success -> {
                    // Shows the server message, or "Approval state: " followed by the approval
                    // value when the message is blank. A silent reload follows to refresh
                    // accountVle.
                    _uiState.update {
                        it.copy(
                            isCheckingApproval = false,
                            approvalBanner = result.data.message.ifBlank { "Approval state: ${result.data.approval}" },
                        )
                    }
                    loadState(silent = true)
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isCheckingApproval = false,
                            isOffline = result.isOffline,
                            errorMessage = result.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * submittedOrderId is a one-shot signal. The UI should call this after handling it, so the
     * same order is not acted on again on recomposition or a later state change.
     */
    fun consumeSubmittedOrder() {
        _uiState.update {
            it.copy(
                submittedOrderId = null,
            )
        }
    }

    /**
     * Returns the message for the first failing field, checked from top to bottom, or null when
     * every field is valid.
     */
    private fun validateStep2(state: VleRegistrationUiState): String? {
        if (state.fullName.trim().isEmpty()) return "Enter applicant full name."
        if (state.shopName.trim().isEmpty()) return "Enter shop or center name."
        if (state.location.trim().isEmpty()) return "Enter city or location."
        if (state.stateCode.trim().isEmpty()) return "Select applicant state."
        // The PIN must be six digits with a nonzero first digit. Example: "560001" passes, and
        // "060001" fails.
        if (!state.pinCode.trim().matches(Regex("^[1-9]\\d{5}$"))) return "Enter a valid 6-digit PIN code."
        // Aadhaar must be twelve digits starting with 2 to 9. Example: "234567890123" passes, and
        // "134567890123" fails.
        if (!state.aadhaar.trim().matches(Regex("^[2-9]\\d{11}$"))) return "Enter a valid 12-digit Aadhaar number."
        // The PAN must be five letters, four digits and a letter. Example: "ABCDE1234F" passes,
        // and "ABCD12345F" fails.
        if (!state.pan.trim().uppercase().matches(Regex("^[A-Z]{5}\\d{4}[A-Z]$"))) {
            return "Enter a valid 10-character PAN number."
        }
        return null
    }
}
