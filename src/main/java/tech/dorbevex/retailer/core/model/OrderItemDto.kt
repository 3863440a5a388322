/*
 * Holds one order item as plain serializable data: identifiers, status, approval, pricing, payment
 * and recharge details, receipt and timestamps.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * Only id, orderReference, kind and status are required when decoding; the other fields fall back
 * to their defaults. total is stored as given and is never computed from quantity and unitPrice.
 */
@Serializable
data class OrderItemDto(
    val id: String,
    val orderReference: String,
    val kind: String,
    val status: String,
    val approval: String = "UNKNOWN",
    val vleId: String? = null,
    val requestedVleId: String? = null,
    val quantity: Int = 1,
    val unitPrice: Long = 0,
    val total: Long = 0,
    val paymentState: String = "",
    val recharge: OrderRechargeMetaDto? = null,
    val receiptReference: String? = null,
    val message: String = "",
    val created: String = "",
    val updated: String = "",
    val reusedExisting: Boolean = false,
)
