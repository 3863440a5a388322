/*
 * Serializable page of ledger entries plus wallet balance; nextCursor defaults to null if omitted.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LedgerPageDto(
    val walletBalance: Long,
    val items: List<LedgerEntryDto>,
    val limit: Int,
    val hasMore: Boolean,
    val nextCursor: String? = null,
)
