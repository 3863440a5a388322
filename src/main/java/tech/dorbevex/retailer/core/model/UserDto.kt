/*
 * Holds one user's account data as a kotlinx.serialization record.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * When decoding, any missing field with a default takes that value, so a bare record gets
 * accountRole "retailer", active true and both verification flags false.
 */
@Serializable
data class UserDto(
    val id: String,
    val email: String,
    val name: String,
    val role: String,
    val accountRole: String = "retailer",
    val parentId: String? = null,
    val emailVerified: Boolean = false,
    val mobileVerified: Boolean = false,
    val active: Boolean = true,
    val mobile: String? = null,
    val mustChangePassword: Boolean = false,
)
