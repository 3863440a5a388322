/*
 * Serializable wrapper carrying one recharge quote as a response body.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RechargeQuoteResponseDto(
    val quote: RechargeQuoteDto,
)
