/*
 * Serializable payload pairing a requested amount with an idempotency key.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CashfreeCreateRequest(val amount: Long, val idempotencyKey: String)
