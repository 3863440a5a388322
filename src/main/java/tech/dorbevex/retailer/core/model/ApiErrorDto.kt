/*
 * Holds an error response body whose fields all default to null, so any JSON key may be absent.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorDto(
    val error: String? = null,
    val code: String? = null,
    val retryAfterSeconds: Int? = null,
    val locked: Boolean? = null,
)
