/*
 * Serializable request whose only field, mobile, defaults to null when omitted.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class VlePreviewRequest(val mobile: String? = null)
