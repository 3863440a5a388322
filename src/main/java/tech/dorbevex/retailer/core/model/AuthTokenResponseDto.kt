/*
 * Holds a token response whose fields have no defaults, so decoding fails unless every key,
 * including the nested user, is present.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokenResponseDto(
    val tokenType: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresInSeconds: Long,
    val refreshExpiresInSeconds: Long,
    val user: UserDto,
)
