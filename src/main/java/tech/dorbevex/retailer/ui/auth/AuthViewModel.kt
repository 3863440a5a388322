/*
 * Drives the password sign-in, the WhatsApp OTP sign-in and the forced password change through one
 * AuthUiState flow that every action replaces through copy. Password sign-in keeps the login-lock
 * status (from login/status, or from a failed sign-in's retryAfterSeconds and locked flag) and
 * counts its wait down once a second. OTP sign-in loads the options, sends a challenge, counts the
 * resend wait down from the server's retryAfterSeconds and verifies the code against the challenge.
 * The password change checks the fields locally before calling the repository. A finished sign-in
 * or password change is reported once through authSuccessMustChangePassword, which the screen
 * clears with consumeAuthSuccess after it has navigated.
 */
package tech.dorbevex.retailer.ui.auth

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
import tech.dorbevex.retailer.core.model.LoginStatusDto
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.data.repository.AuthRepository
import tech.dorbevex.retailer.ui.profile.passwordChangeProblem

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /** The running login-lock countdown; a new lock status cancels it, so only one runs. */
    private var lockTimerJob: Job? = null

    /** The running OTP resend countdown; a new send or a successful verify cancels it. */
    private var resendTimerJob: Job? = null

    // ---- Password sign-in ----

    fun onIdentifierChanged(value: String) {
        _uiState.update { it.copy(identifier = value, errorMessage = null) }
    }

    fun onPasswordChanged(value: String) {
        _uiState.update { it.copy(password = value, errorMessage = null) }
    }

    /** Seconds left on the login lock, or 0 when sign-in is open. */
    fun loginLockSeconds(state: AuthUiState = _uiState.value): Int =
        state.loginStatus?.takeIf { it.locked }?.retryAfterSeconds?.coerceAtLeast(0) ?: 0

    /**
     * Signs in with the identifier and password (the repository trims the identifier). Nothing is
     * sent while a call runs, while the lock countdown runs, or with a blank field. A failure that
     * carries a wait starts the lock countdown from it; any other failure that reached the server
     * asks login/status for the attempt count and lock.
     */
    fun login() {
        val state = _uiState.value
        if (state.isLoading || loginLockSeconds(state) > 0) return
        if (state.identifier.isBlank() || state.password.isEmpty()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, isOffline = false, errorMessage = null) }
            when (val result = authRepository.login(state.identifier, state.password)) {
                is ApiResult.Success -> {
                    lockTimerJob?.cancel()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            password = "",
                            loginStatus = null,
                            authSuccessMustChangePassword = result.data.user.mustChangePassword,
                        )
                    }
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(isLoading = false, isOffline = result.isOffline, errorMessage = result.message)
                    }
                    val wait = result.retryAfterSeconds ?: 0
                    if (wait > 0) {
                        applyLoginStatus(
                            (_uiState.value.loginStatus ?: LoginStatusDto()).copy(
                                locked = true,
                                retryAfterSeconds = wait,
                            ),
                        )
                    } else if (!result.isOffline) {
                        refreshLoginStatus()
                    }
                }
            }
        }
    }

    /** Asks login/status about the typed identifier; a failure leaves the last status in place. */
    fun refreshLoginStatus() {
        val identifier = _uiState.value.identifier
        if (identifier.isBlank()) return
        viewModelScope.launch {
            val result = authRepository.getLoginStatus(identifier)
            if (result is ApiResult.Success) applyLoginStatus(result.data)
        }
    }

    /** Stores the status and, while it is locked with a wait, counts that wait down to zero. */
    private fun applyLoginStatus(status: LoginStatusDto) {
        lockTimerJob?.cancel()
        _uiState.update { it.copy(loginStatus = status) }
        if (!status.locked || status.retryAfterSeconds <= 0) return
        lockTimerJob = viewModelScope.launch {
            var remaining = status.retryAfterSeconds
            while (remaining > 0) {
                delay(1000)
                remaining -= 1
                _uiState.update { s ->
                    s.copy(loginStatus = s.loginStatus?.copy(locked = remaining > 0, retryAfterSeconds = remaining))
                }
            }
        }
    }

    // ---- WhatsApp OTP sign-in ----

    /** Loads which OTP channels the server offers; a failure only marks the offline state. */
    fun loadOtpOptions() {
        viewModelScope.launch {
            when (val result = authRepository.getOtpOptions()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        otpOptions = result.data,
                        isOffline = false,
                        otpInfoMessage = if (result.data.whatsapp) {
                            it.otpInfoMessage
                        } else {
                            "WhatsApp OTP sign-in is not available right now. Use your password instead."
                        },
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isOffline = result.isOffline) }
            }
        }
    }

    /** A new number drops the challenge sent to the old one, so the code must be sent again. */
    fun onOtpMobileChanged(value: String) {
        _uiState.update {
            it.copy(
                otpMobile = value,
                otpChallengeId = null,
                otpChallengeLabel = null,
                otpCode = "",
                errorMessage = null,
            )
        }
    }

    fun onOtpConsentChanged(value: Boolean) {
        _uiState.update { it.copy(otpConsent = value, errorMessage = null) }
    }

    fun onOtpCodeChanged(value: String) {
        _uiState.update { it.copy(otpCode = value, errorMessage = null) }
    }

    /**
     * Sends (or resends) the login OTP to the typed mobile (the repository trims it). Nothing is
     * sent while a call runs or the resend wait runs. The resend wait starts from the server's
     * retryAfterSeconds, on success and on a refusal that carries one.
     */
    fun sendOtp() {
        val state = _uiState.value
        if (state.isLoading || state.otpResendSeconds > 0) return
        if (state.otpMobile.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Enter your mobile number.") }
            return
        }
        if (!state.otpConsent) {
            _uiState.update { it.copy(errorMessage = "Confirm consent to receive WhatsApp OTP.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, isOffline = false, errorMessage = null) }
            when (val result = authRepository.sendOtp(state.otpMobile, state.otpChannel, state.otpConsent)) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            otpChallengeId = result.data.challengeId,
                            otpChallengeLabel = result.data.label,
                            otpInfoMessage = result.data.message,
                            otpCode = "",
                        )
                    }
                    startResendTimer(result.data.retryAfterSeconds)
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(isLoading = false, isOffline = result.isOffline, errorMessage = result.message)
                    }
                    result.retryAfterSeconds?.let { startResendTimer(it) }
                }
            }
        }
    }

    private fun startResendTimer(seconds: Int) {
        resendTimerJob?.cancel()
        resendTimerJob = viewModelScope.launch {
            var remaining = seconds.coerceAtLeast(0)
            _uiState.update { it.copy(otpResendSeconds = remaining) }
            while (remaining > 0) {
                delay(1000)
                remaining -= 1
                _uiState.update { it.copy(otpResendSeconds = remaining) }
            }
        }
    }

    /**
     * Verifies the typed code against the sent challenge (the repository trims mobile and code).
     * An empty code, or no challenge yet, is refused before any call.
     */
    fun verifyOtp() {
        val state = _uiState.value
        if (state.isLoading) return
        val challengeId = state.otpChallengeId
        if (challengeId == null || state.otpCode.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Enter the 6-digit OTP sent to your WhatsApp.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, isOffline = false, errorMessage = null) }
            when (val result = authRepository.verifyOtpLogin(state.otpMobile, challengeId, state.otpCode)) {
                is ApiResult.Success -> {
                    resendTimerJob?.cancel()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            otpResendSeconds = 0,
                            authSuccessMustChangePassword = result.data.user.mustChangePassword,
                        )
                    }
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, isOffline = result.isOffline, errorMessage = result.message)
                }
            }
        }
    }

    // ---- Forced password change ----

    /** A null argument keeps that field as it is. */
    fun onPasswordFieldsChanged(
        current: String? = null,
        next: String? = null,
        confirm: String? = null,
    ) {
        _uiState.update {
            it.copy(
                currentPassword = current ?: it.currentPassword,
                newPassword = next ?: it.newPassword,
                confirmPassword = confirm ?: it.confirmPassword,
                errorMessage = null,
            )
        }
    }

    /**
     * Checks the password-change rules the profile uses before any call. On success the new
     * tokens are stored by the repository and the change is reported as a finished sign-in with no
     * password change due.
     */
    fun submitPasswordChange() {
        val state = _uiState.value
        if (state.isLoading) return
        passwordChangeProblem(state.currentPassword, state.newPassword, state.confirmPassword)?.let { problem ->
            _uiState.update { it.copy(errorMessage = problem) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, isOffline = false, errorMessage = null) }
            when (
                val result = authRepository.changePassword(
                    state.currentPassword,
                    state.newPassword,
                    state.confirmPassword,
                )
            ) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        currentPassword = "",
                        newPassword = "",
                        confirmPassword = "",
                        authSuccessMustChangePassword = false,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, isOffline = result.isOffline, errorMessage = result.message)
                }
            }
        }
    }

    /** Clears the one-shot success flag once the screen has navigated on it. */
    fun consumeAuthSuccess() {
        _uiState.update { it.copy(authSuccessMustChangePassword = null) }
    }
}
