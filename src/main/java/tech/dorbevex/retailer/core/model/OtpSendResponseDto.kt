/*
 * Serializable OTP send reply carrying the challenge id, expiry in minutes and retry wait in
 * seconds.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OtpSendResponseDto(
    val challengeId: String,
    val purpose: String,
    val label: String,
    val expiresMinutes: Int,
    val retryAfterSeconds: Int,
    val message: String
)
