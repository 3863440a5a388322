/*
 * Serializable payload pairing a challenge id with a submitted code and context.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without mobile, which then becomes null.
 */
@Serializable
data class ProfileMobileVerifyRequest(
    val challengeId: String,
    val mobile: String? = null,
    val code: String,
    val context: String
)
