/*
 * Holds a serializable recharge quote, with the amount, fee, discount and total as Long values,
 * plus a quoteToken string.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RechargeQuoteDto(
    val operator: String,
    val operatorName: String,
    val category: String,
    val number: String,
    val amount: Long,
    val fee: Long,
    val discount: Long,
    val total: Long,
    val quoteToken: String
)
