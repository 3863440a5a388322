/*
 * Immutable state for a wallet ledger screen: loading, offline and error flags, the balance,
 * ledger entries, and the hasMore and nextCursor fields.
 */
package tech.dorbevex.retailer.ui.wallet

import tech.dorbevex.retailer.core.model.LedgerEntryDto

/**
 * The defaults start the screen loading, with no items, a zero balance, hasMore false and no
 * nextCursor.
 */
data class WalletLedgerUiState(
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val isOffline: Boolean = false,
    val errorMessage: String? = null,
    val walletBalance: Long = 0L,
    val items: List<LedgerEntryDto> = emptyList(),
    val hasMore: Boolean = false,
    val nextCursor: String? = null
)
