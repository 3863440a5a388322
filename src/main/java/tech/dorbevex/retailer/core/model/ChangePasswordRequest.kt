/*
 * Serializable password-change payload holding the current password, the new password given twice,
 * and a device identifier.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String,
    val confirmPassword: String,
    val deviceId: String,
)
