/*
 * Serializable result holding an optional existing order, a restricted flag defaulting false, and
 * a message.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class VleExistingMatchDto(val order: OrderItemDto? = null, val restricted: Boolean = false, val message: String? = null)
