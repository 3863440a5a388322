/*
 * Carries a profile OTP verification result; omitted fields take their defaults, but user has none
 * and must be present.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ProfileOtpVerifyResponseDto(
    val ok: Boolean = true,
    val emailVerified: Boolean = false,
    val mobileVerified: Boolean = false,
    val message: String = "",
    val user: UserDto,
)
