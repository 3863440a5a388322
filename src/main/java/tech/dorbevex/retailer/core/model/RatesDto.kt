/*
 * Serializable pair of optional Long rates; either one is null when missing from the input.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RatesDto(
    val vle: Long? = null,
    val coupon: Long? = null,
)
