/*
 * Serializable commission values stored as Longs; any field absent when decoding defaults to 0.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CommissionRulesDto(
    val coupon: Long = 0,
    val offline_pan: Long = 0,
    val offline_surcharge: Long = 0,
)
