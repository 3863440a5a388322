/*
 * Carries the vle_ details, consent flag, quoted unit price and idempotency key as one request
 * body serializable with kotlinx.serialization.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * Only consent has a default value, true, so every other field must be supplied when building or
 * decoding a request.
 */
@Serializable
data class VleSubmitRequest(
    val vle_name: String,
    val vle_mob: String,
    val vle_email: String,
    val vle_shop: String,
    val vle_loc: String,
    val vle_state: String,
    val vle_pin: String,
    val vle_uid: String,
    val vle_pan: String,
    val consent: Boolean = true,
    val quotedUnitPrice: Long,
    val idempotencyKey: String,
)
