/*
 * Serializable request asking for a recharge quote for an operator, number and Long amount.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RechargeQuoteRequest(
    val operator: String,
    val number: String,
    val amount: Long
)
