package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * One row of the ledger. [orderId], [orderReference] and [reference] are optional.
 */
@Serializable
data class LedgerEntryDto(
    val id: String,
    val orderId: String? = null,
    val orderReference: String? = null,
    val amount: Long,
    val kind: String,
    val reference: String? = null,
    val description: String,
    val created: String,
)
