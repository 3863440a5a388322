/*
 * Exposes the lock and theme state held by LockStateManager to the settings screen and forwards
 * user actions to it. Sign-out runs the repository logout in the view-model scope and flips
 * loggedOut only afterwards, so observers react after logout has returned.
 */
package tech.dorbevex.retailer.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tech.dorbevex.retailer.core.security.AppThemeMode
import tech.dorbevex.retailer.core.security.LockStateManager
import tech.dorbevex.retailer.core.security.QuickUnlockUiState
import tech.dorbevex.retailer.data.repository.AuthRepository

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val lockStateManager: LockStateManager,
    private val authRepository: AuthRepository,
) : ViewModel() {
    val lockState: StateFlow<QuickUnlockUiState> = lockStateManager.lockState
    val themeMode: StateFlow<AppThemeMode> = lockStateManager.themeMode

    /**
     * Starts false and is only ever set to true; nothing resets it.
     */
    private val _loggedOut = MutableStateFlow(false)
    val loggedOut: StateFlow<Boolean> = _loggedOut.asStateFlow()

    fun refreshCapabilities() {
        lockStateManager.refreshCapabilitiesOnly()
    }

    fun setThemeMode(mode: AppThemeMode) {
        lockStateManager.setThemeMode(mode)
    }

    /**
     * Returns the manager's result directly, so the caller learns whether enabling succeeded.
     */
    fun enableQuickUnlock(accountLabel: String): Boolean =
        lockStateManager.enableAfterConsent(accountLabel)

    fun disableQuickUnlock() {
        lockStateManager.disableFromSettings()
    }

    fun signOut() {
        viewModelScope.launch {
            authRepository.logout()
            // Reached only after logout returns normally, so loggedOut never turns true for a
            // logout that threw.
            _loggedOut.value = true
        }
    }
}
