/*
 * Holds one read-only snapshot of report figures: counts as Int and amounts as Long fields named
 * in paise, grouped by order outcome, by order category and by ledger movement, next to how many
 * orders and ledger entries were loaded and whether each set is partial.
 */
package tech.dorbevex.retailer.ui.reports

/** Derived honest-reporting summary. */
data class HonestReportsSummary(
    val walletBalancePaise: Long,
    val totalOrdersLoaded: Int,
    val totalLedgerLoaded: Int,
    val isPartialOrders: Boolean,
    val isPartialLedger: Boolean,
    val successCount: Int,
    val successCompletedVolumePaise: Long,
    val pendingCount: Int,
    val pendingReservedPaise: Long,
    val refundedCount: Int,
    val refundedVolumePaise: Long,
    val failedUnrefundedCount: Int,
    val rechargeCompletedCount: Int,
    val rechargeCompletedVolumePaise: Long,
    val vleCompletedCount: Int,
    val vleCompletedVolumePaise: Long,
    val couponCompletedCount: Int,
    val couponCompletedVolumePaise: Long,
    val verifiedCommissionPaise: Long,
    val walletTopupsPaise: Long,
    val otherCreditsPaise: Long,
    val ledgerRefundsPaise: Long,
    val ledgerDebitsPaise: Long,
) {
    /**
     * Computed on every read, so it always follows the two flags; complete orders with a partial
     * ledger still give true.
     */
    val isPartialSummary: Boolean get() = isPartialOrders || isPartialLedger
}
