/*
 * Serializable payload requiring a context; mobile defaults to null, and consent defaults to true.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ProfileMobileSendRequest(
    val mobile: String? = null,
    val consent: Boolean = true,
    val context: String,
)
