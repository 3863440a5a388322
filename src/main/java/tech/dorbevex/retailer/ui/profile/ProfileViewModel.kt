/*
 * Drives the profile screen by exposing a single ProfileUiState flow that every action replaces
 * through copy. Construction starts a dashboard load. The password dialog moves from open, through
 * field edits, to submit, which validates locally before calling the auth repository. Quick-unlock
 * calls pass straight to an optional LockStateManager and do nothing when it is absent.
 */
package tech.dorbevex.retailer.ui.profile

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
import tech.dorbevex.retailer.core.security.LockStateManager
import tech.dorbevex.retailer.core.security.QuickUnlockUiState
import tech.dorbevex.retailer.data.repository.AuthRepository
import tech.dorbevex.retailer.data.repository.RetailerRepository

/**
 * A null lockStateManager is allowed, so every quick-unlock member must go through a safe call.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val retailerRepository: RetailerRepository,
    private val authRepository: AuthRepository,
    private val lockStateManager: LockStateManager?
) : ViewModel() {

    /**
     * Builds the view model without quick unlock: quickUnlockState is then null and
     * enableQuickUnlock always returns false.
     */
    constructor(
        retailerRepository: RetailerRepository,
        authRepository: AuthRepository
    ) : this(retailerRepository, authRepository, null)

    val quickUnlockState: StateFlow<QuickUnlockUiState>? = lockStateManager?.lockState

    fun refreshQuickUnlockCapabilities() {
        lockStateManager?.refreshCapabilitiesOnly()
    }

    /**
     * The result comes from the manager, and false is returned when there is no manager.
     */
    fun enableQuickUnlock(accountLabel: String): Boolean =
        lockStateManager?.enableAfterConsent(accountLabel) ?: false

    fun disableQuickUnlock() {
        lockStateManager?.disableFromSettings()
    }

    fun setStatusBanner(msg: String) {
        _uiState.update { it.copy(statusBanner = msg) }
    }

    /**
     * This is declared before the init block on purpose. Property initializers and init blocks run
     * in source order, so moving init above this line would make refresh touch an uninitialized
     * flow.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init {
        refresh(initial = true)
    }

    /**
     * Only the initial load with no cached dashboard shows the loading state. For example,
     * refresh(initial = true) with a null dashboard sets isLoading to true, while a later
     * refresh() keeps the old dashboard visible and keeps any existing error until the result
     * arrives.
     */
    fun refresh(initial: Boolean = false) {
        viewModelScope.launch {
            _uiState.update { state ->
                state.copy(
                    isLoading = initial && state.dashboard == null,
                    isOffline = false,
                    errorMessage = if (initial) null else state.errorMessage
                )
            }
            when (val result = retailerRepository.getDashboard()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        isOffline = false,
                        dashboard = result.data,
                        errorMessage = null
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        isOffline = result.isOffline,
                        errorMessage = result.message
                    )
                }
            }
        }
    }

    fun openPasswordDialog() {
        _uiState.update {
            it.copy(
                showPasswordDialog = true,
                currentPassword = "",
                newPassword = "",
                confirmPassword = "",
                errorMessage = null
            )
        }
    }

    fun dismissPasswordDialog() {
        // Closing is ignored while a save is in flight, so the fields the request was built from
        // stay on screen.
        if (_uiState.value.isSavingPassword) return
        _uiState.update {
            it.copy(
                showPasswordDialog = false,
                currentPassword = "",
                newPassword = "",
                confirmPassword = ""
            )
        }
    }

    /**
     * A null argument leaves that field as it is, and an empty string clears it. Any edit also
     * clears the error.
     */
    fun onPasswordFieldsChanged(
        current: String? = null,
        next: String? = null,
        confirm: String? = null
    ) {
        _uiState.update {
            it.copy(
                currentPassword = current ?: it.currentPassword,
                newPassword = next ?: it.newPassword,
                confirmPassword = confirm ?: it.confirmPassword,
                errorMessage = null
            )
        }
    }

    /**
     * The fields are read once into state, and the request uses that snapshot even if they are
     * edited during the call. The checks run in order: a blank current password, then length (a
     * 7-character new password fails), then whether the confirmation matches.
     */
    fun submitPasswordChange() {
        val state = _uiState.value
        if (state.isSavingPassword) return
        passwordChangeProblem(state.currentPassword, state.newPassword, state.confirmPassword)?.let { problem ->
            _uiState.update { it.copy(errorMessage = problem) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSavingPassword = true, statusBanner = null, errorMessage = null) }
            when (
                val result = authRepository.changePassword(
                    state.currentPassword,
                    state.newPassword,
                    state.confirmPassword
                )
            ) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isSavingPassword = false,
                        showPasswordDialog = false,
                        currentPassword = "",
                        newPassword = "",
                        confirmPassword = "",
                        statusBanner = "Password updated cleanly. Other active sessions were signed out."
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(
                        isSavingPassword = false,
                        isOffline = result.isOffline,
                        errorMessage = result.message
                    )
                }
            }
        }
    }

    /**
     * loggedOut is set only after authRepository.logout returns, so observers react once that call
     * has finished.
     */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            _uiState.update { it.copy(loggedOut = true) }
        }
    }

    /**
     * Reset App Data: drops every Quick Unlock record, the consent answer included (the theme
     * stays), and then signs out like logout, which clears the stored session (tokens, user, pending
     * idempotency keys). The device id and install id survive, as they do on every logout.
     */
    fun resetApp() {
        lockStateManager?.clearStoredData()
        logout()
    }
}

/**
 * The password-change rules, checked before any call: a blank current password or a new password
 * under 8 characters, then a confirmation that does not match; null when the fields pass.
 */
internal fun passwordChangeProblem(current: String, next: String, confirm: String): String? = when {
    current.isEmpty() || next.length < 8 -> "Enter current password and an 8+ character new password."
    next != confirm -> "New password and confirmation do not match."
    else -> null
}
