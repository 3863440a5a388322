/*
 * Serializable request body pairing a refresh token with a device identifier.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(val refreshToken: String, val deviceId: String)
