/*
 * Runs a screen that confirms a retailer's mobile number or email address with a six-digit
 * one-time code. All screen data lives in one immutable ProfileOtpUiState inside a StateFlow, and
 * every change is a copy made through update. Calls must go in this order: initialize sets the
 * channel and target, sendOtp checks the input and stores the server's challengeId, and verifyOtp
 * submits that challengeId with the typed digits. A coroutine counts down the resend wait, and
 * consumeVerified clears the one-shot verified flag once the screen has acted on it.
 */
package tech.dorbevex.retailer.ui.otp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.ui.components.extractSixOtpDigits
import tech.dorbevex.retailer.core.ui.components.formatOtpSubmission
import tech.dorbevex.retailer.data.repository.PanServicesRepository
import tech.dorbevex.retailer.data.repository.RetailerRepository

@HiltViewModel
class ProfileOtpViewModel @Inject constructor(
    private val retailerRepository: RetailerRepository,
    private val panServicesRepository: PanServicesRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ProfileOtpUiState())
    val uiState: StateFlow<ProfileOtpUiState> = _uiState.asStateFlow()
    /**
     * Holds the running resend countdown so that a new send, a successful verify or onCleared can
     * cancel it, which keeps only one countdown running.
     */
    private var timerJob: Job? = null

    fun initialize(channelArg: String, initialTarget: String, allowEdit: Boolean) {
        val channel = ProfileOtpChannel.fromArg(channelArg)
        val current = _uiState.value
        // Later calls with the same channel return here, so typed input, consent and a pending
        // challenge survive. A different channel sets the state up again.
        if (current.initialized && current.channel == channel) return
        val normalizedTarget = if (channel == ProfileOtpChannel.MOBILE) {
            // Keeps the last ten digits, so "+91 98765 43210" becomes "919876543210" and then
            // "9876543210", which drops a leading country code.
            initialTarget.filter { it.isDigit() }.takeLast(10)
        } else {
            initialTarget.trim().lowercase()
        }
        _uiState.update {
            it.copy(
                initialized = true,
                channel = channel,
                targetInput = normalizedTarget,
                isEditingTarget = allowEdit || normalizedTarget.isBlank(),
                expiryMinutesHint = if (channel == ProfileOtpChannel.MOBILE) 5 else 10,
                challengeId = null,
                otpDigits = "",
                statusMessage = null,
                errorMessage = null,
            )
        }
        if (normalizedTarget.isBlank()) {
            // No target passed in: prefill from the profile on the dashboard, unless the user typed one meanwhile.
            viewModelScope.launch {
                // On an error the field stays blank for the user to fill in.
                when (val result = retailerRepository.getDashboard()) {
                    is ApiResult.Success -> {
                        val fallback = if (channel == ProfileOtpChannel.MOBILE) {
                            result.data.user.mobile.orEmpty()
                        } else {
                            result.data.user.email
                        }
                        // The blank check runs inside update, so text typed while the request was
                        // in flight is not overwritten.
                        _uiState.update { state ->
                            if (state.targetInput.isBlank()) state.copy(targetInput = fallback) else state
                        }
                    }

                    is ApiResult.Error -> Unit
                }
            }
        }
    }

    fun toggleEditTarget(editing: Boolean) {
        _uiState.update {
            // Clearing challengeId makes verifyOtp refuse until a new code is sent for the current
            // target.
            it.copy(isEditingTarget = editing, challengeId = null, otpDigits = "", statusMessage = null, errorMessage = null)
        }
    }

    fun onTargetInputChanged(value: String) {
        val normalized = if (_uiState.value.channel == ProfileOtpChannel.MOBILE) {
            // Unlike initialize, this keeps the first ten digits. Email text is only trimmed and
            // capped at 150 characters, and its case is kept until sending.
            value.filter { it.isDigit() }.take(10)
        } else {
            value.trim().take(150)
        }
        _uiState.update {
            it.copy(
                targetInput = normalized,
                challengeId = null,
                otpDigits = "",
                statusMessage = null,
                errorMessage = null,
            )
        }
    }

    fun onConsentChanged(checked: Boolean) {
        _uiState.update { it.copy(consentChecked = checked, errorMessage = null) }
    }

    fun onOtpDigitsChanged(raw: String) {
        // The stored digits are whatever extractSixOtpDigits returns. verifyOtp extracts them
        // again before checking the length.
        val digits = extractSixOtpDigits(raw)
        _uiState.update { it.copy(otpDigits = digits, errorMessage = null) }
    }

    fun sendOtp() {
        val state = _uiState.value
        // Sends are ignored with no message while a request is running or while the resend
        // countdown is above zero.
        if (state.isSending || state.isVerifying || state.resendSecondsRemaining > 0) return
        val target = state.targetInput.trim()
        if (state.channel == ProfileOtpChannel.MOBILE) {
            // Needs exactly ten digits with a first digit from 6 to 9, so "9876543210" passes and
            // "5876543210" fails.
            if (!target.matches(Regex("^[6-9]\\d{9}$"))) {
                _uiState.update { it.copy(errorMessage = "Enter a valid 10-digit Indian mobile number.") }
                return
            }
            if (!state.consentChecked) {
                _uiState.update { it.copy(errorMessage = "Confirm consent to receive WhatsApp OTP.") }
                return
            }
            // The coroutine reads the state snapshot taken above, so contextToken is the value it
            // had when the user tapped send.
            viewModelScope.launch {
                _uiState.update { it.copy(isSending = true, isOffline = false, errorMessage = null) }
                when (
                    val result = panServicesRepository.sendProfileMobileOtp(
                        mobile = target,
                        consent = true,
                        context = state.contextToken,
                    )
                ) {
                    is ApiResult.Success -> {
                        // A target that is already verified gets no challenge and no countdown,
                        // and the verified flag is set straight away.
                        if (result.data.alreadyVerified) {
                            _uiState.update {
                                it.copy(
                                    isSending = false,
                                    verifiedCompleted = true,
                                    statusMessage = result.data.message,
                                    otpDigits = "",
                                )
                            }
                        } else {
                            // The server's wait is clamped: 5 becomes 15, 300 becomes 120, and 45
                            // stays 45.
                            startResendTimer(result.data.retryAfterSeconds.coerceIn(15, 120))
                            _uiState.update {
                                it.copy(
                                    isSending = false,
                                    isEditingTarget = false,
                                    challengeId = result.data.challengeId,
                                    expiryMinutesHint = result.data.expiresMinutes.coerceAtLeast(5),
                                    statusMessage = result.data.message,
                                )
                            }
                        }
                    }
                    is ApiResult.Error -> _uiState.update {
                        // A failed send leaves challengeId and editing as they were. Only the
                        // flags and the message change.
                        it.copy(isSending = false, isOffline = result.isOffline, errorMessage = result.message)
                    }
                }
            }
        } else {
            if (!target.contains("@") || !target.contains(".")) {
                _uiState.update { it.copy(errorMessage = "Enter a valid email address.") }
                return
            }
            viewModelScope.launch {
                _uiState.update { it.copy(isSending = true, isOffline = false, errorMessage = null) }
                // The email is lowercased only here, when it is sent.
                when (val result = panServicesRepository.sendProfileEmailOtp(target.lowercase())) {
                    is ApiResult.Success -> {
                        if (result.data.alreadyVerified) {
                            _uiState.update {
                                it.copy(
                                    isSending = false,
                                    verifiedCompleted = true,
                                    statusMessage = result.data.message,
                                    otpDigits = "",
                                )
                            }
                        } else {
                            startResendTimer(result.data.retryAfterSeconds.coerceIn(15, 120))
                            _uiState.update {
                                it.copy(
                                    isSending = false,
                                    isEditingTarget = false,
                                    challengeId = result.data.challengeId,
                                    expiryMinutesHint = result.data.expiresMinutes.coerceAtLeast(5),
                                    statusMessage = result.data.message,
                                )
                            }
                        }
                    }
                    is ApiResult.Error -> _uiState.update {
                        it.copy(isSending = false, isOffline = result.isOffline, errorMessage = result.message)
                    }
                }
            }
        }
    }

    fun verifyOtp() {
        val state = _uiState.value
        val challengeId = state.challengeId
        // There is no countdown check here, so a code can be verified while the resend wait is
        // still running.
        if (state.isVerifying || state.isSending) return
        if (challengeId.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "Send OTP first.") }
            return
        }
        // Extracting again makes sure exactly six digits go out, whatever is in the stored text.
        val otp = extractSixOtpDigits(state.otpDigits)
        if (otp.length != 6) {
            _uiState.update { it.copy(errorMessage = "Enter all 6 OTP digits.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isVerifying = true, isOffline = false, errorMessage = null) }
            // Both branches use the snapshot's target. Changing the target clears challengeId, so
            // this is always the target the code was sent to.
            val result = if (state.channel == ProfileOtpChannel.MOBILE) {
                panServicesRepository.verifyProfileMobileOtp(
                    challengeId = challengeId,
                    mobile = state.targetInput.trim(),
                    code = formatOtpSubmission(otp, "VERIFY"),
                    context = state.contextToken,
                )
            } else {
                panServicesRepository.verifyProfileEmailOtp(
                    challengeId = challengeId,
                    email = state.targetInput.trim().lowercase(),
                    code = otp,
                )
            }
            when (result) {
                is ApiResult.Success -> {
                    // Stops the countdown, and resendSecondsRemaining keeps the last value it
                    // reached.
                    timerJob?.cancel()
                    _uiState.update {
                        it.copy(
                            isVerifying = false,
                            verifiedCompleted = true,
                            statusMessage = result.data.message,
                            otpDigits = "",
                        )
                    }
                }
                is ApiResult.Error -> _uiState.update {
                    // challengeId and the typed digits are kept, so the user can fix the code and
                    // try again without sending a new one.
                    it.copy(isVerifying = false, isOffline = result.isOffline, errorMessage = result.message)
                }
            }
        }
    }

    fun consumeVerified() {
        // verified works as a one-shot event, and resetting it stops the screen from acting on the
        // same success twice.
        _uiState.update { it.copy(verifiedCompleted = false) }
    }

    /**
     * For 30 seconds it sets the value to 30 at once, then counts 29 down to 0, one step per
     * second. At 0, sendOtp accepts a new send.
     */
    private fun startResendTimer(seconds: Int) {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var remaining = seconds
            _uiState.update { it.copy(resendSecondsRemaining = remaining) }
            while (remaining > 0) {
                delay(1000)
                remaining -= 1
                _uiState.update { it.copy(resendSecondsRemaining = remaining) }
            }
        }
    }

    override fun onCleared() {
        // Stops any running countdown before the ViewModel goes away.
        timerJob?.cancel()
        super.onCleared()
    }
}
