/*
 * Serializable request model holding a single required identifier string, converted by
 * kotlinx.serialization.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginStatusRequest(val identifier: String)
