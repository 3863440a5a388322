/*
 * Loads the retailer dashboard and exposes it as one observable state for the screen. Every change
 * goes through update with copy, so fields not named in a step keep their earlier values.
 * Construction starts the first load, and later calls act as refreshes. Logout marks the state
 * once the auth repository call finishes.
 */
package tech.dorbevex.retailer.ui.dashboard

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
import tech.dorbevex.retailer.data.repository.AuthRepository
import tech.dorbevex.retailer.data.repository.RetailerRepository

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val retailerRepository: RetailerRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Only this class writes the state; observers get the read-only view below.
     */
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init {
        loadDashboard(initial = true)
    }

    fun loadDashboard(initial: Boolean = false) {
        viewModelScope.launch {
            // Example: the first load with no data gives isLoading true and isRefreshing false. A
            // later call while data is shown gives isLoading false and isRefreshing true, so the
            // existing dashboard stays on screen.
            _uiState.update {
                it.copy(
                    isLoading = initial && it.dashboard == null,
                    isRefreshing = !initial,
                    errorMessage = null,
                    isOffline = false
                )
            }
            when (val result = retailerRepository.getDashboard()) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isOffline = false,
                            isSessionExpired = false,
                            dashboard = result.data,
                            errorMessage = null,
                            lastUpdatedLabel = formatTimeStamp()
                        )
                    }
                }
                is ApiResult.Error -> {
                    // The dashboard and lastUpdatedLabel are left untouched, so a failed refresh
                    // keeps the last good data and its time beside the error.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            isOffline = result.isOffline,
                            isSessionExpired = result.isSessionExpired,
                            errorMessage = result.message
                        )
                    }
                }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            // This is set only after the repository logout call returns.
            _uiState.update { it.copy(loggedOut = true) }
        }
    }
}
