/*
 * Immutable dashboard screen state holding load flags, error details, fetched data and the logout
 * signal.
 */
package tech.dorbevex.retailer.ui.dashboard

import tech.dorbevex.retailer.core.model.MobileDashboardDto

/**
 * Defaults match the first frame: loading, with no data yet.
 */
data class DashboardUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isOffline: Boolean = false,
    val isSessionExpired: Boolean = false,
    val lastUpdatedLabel: String? = null,
    val errorMessage: String? = null,
    val dashboard: MobileDashboardDto? = null,
    val loggedOut: Boolean = false
)
