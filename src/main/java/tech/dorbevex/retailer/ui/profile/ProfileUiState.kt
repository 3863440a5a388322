/*
 * Holds everything the profile screen renders as one immutable snapshot: dashboard loading and
 * offline status, the password-change dialog fields and saving flag, banner and error text, and
 * the logged-out signal.
 */
package tech.dorbevex.retailer.ui.profile

import tech.dorbevex.retailer.core.model.MobileDashboardDto

data class ProfileUiState(
    val isLoading: Boolean = true,
    val isOffline: Boolean = false,
    val dashboard: MobileDashboardDto? = null,
    val showPasswordDialog: Boolean = false,
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isSavingPassword: Boolean = false,
    val statusBanner: String? = null,
    val errorMessage: String? = null,
    val loggedOut: Boolean = false
)
