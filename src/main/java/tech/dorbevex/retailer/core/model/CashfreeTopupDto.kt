package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * Cashfree topup record. All timestamps are kept as strings.
 */
@Serializable
data class CashfreeTopupDto(
    val id: String,
    val idempotencyKey: String,
    val amount: Long,
    val state: String,
    val created: String,
    val checked: String? = null,
    val expiresAt: String? = null,
    val mode: String = "production",
    val paymentSessionId: String? = null
)
