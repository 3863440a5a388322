/*
 * Serializable account VLE status; every field has a default, so missing JSON keys decode as
 * false, null or empty.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AccountVleDto(
    val hasVle: Boolean = false,
    val canCreate: Boolean = false,
    val multiple: Boolean = false,
    val ownVle: VleRecordDto? = null,
    val ids: List<VleRecordDto> = emptyList(),
    val blockingOrder: OrderItemDto? = null,
)
