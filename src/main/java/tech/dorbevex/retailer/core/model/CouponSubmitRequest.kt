/*
 * A serializable request body carrying quantity, quoted unit price, consent flag and a required
 * idempotency key.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * Fields without defaults (quantity, quotedUnitPrice, idempotencyKey) must be present when
 * decoding; the others fall back to their defaults.
 */
@Serializable
data class CouponSubmitRequest(
    val vleId: String? = null,
    val quantity: Int,
    val quotedUnitPrice: Long,
    val commissionToken: String = "",
    val consent: Boolean = true,
    val idempotencyKey: String,
)
