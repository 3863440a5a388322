/*
 * Carries the reply to a profile OTP send, with verification flags, challenge details, expiry and
 * retry timing, and an optional user.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the payload decode to false, null, 5, 60 or an
 * empty message.
 */
@Serializable
data class ProfileOtpSendResponseDto(
    val alreadyVerified: Boolean = false,
    val emailVerified: Boolean = false,
    val mobileVerified: Boolean = false,
    val challengeId: String? = null,
    val email: String? = null,
    val mobile: String? = null,
    val state: String? = null,
    val expiresMinutes: Int = 5,
    val retryAfterSeconds: Int = 60,
    val message: String = "",
    val user: UserDto? = null,
)
