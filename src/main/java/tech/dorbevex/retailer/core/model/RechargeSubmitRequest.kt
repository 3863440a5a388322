/*
 * Serializable body submitting a recharge against a quote token, with an idempotency key and
 * consent defaulting to true.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RechargeSubmitRequest(
    val operator: String,
    val number: String,
    val amount: Long,
    val quoteToken: String,
    val consent: Boolean = true,
    val idempotencyKey: String,
)
