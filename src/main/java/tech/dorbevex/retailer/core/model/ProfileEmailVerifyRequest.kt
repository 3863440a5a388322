/*
 * Serializable payload pairing a challenge id with a code; email may be omitted and defaults to
 * null.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ProfileEmailVerifyRequest(
    val challengeId: String,
    val email: String? = null,
    val code: String,
)
