/*
 * Serializable request model whose refreshToken is optional, defaulting to null when absent from
 * decoded input.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LogoutRequest(val refreshToken: String? = null)
