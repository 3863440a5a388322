/*
 * Wraps a ReportsViewModel as a no-argument function; the arity of 0 matches Function0, and invoke
 * casts the stored receiver back to call loadMoreRecords.
 */
package tech.dorbevex.retailer.ui.reports

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound member-function reference for `viewModel::loadMoreRecords`.
 */
internal class LoadMoreRecordsRef(receiver: ReportsViewModel) :
    FunctionReferenceImpl(
        0,
        receiver,
        ReportsViewModel::class.java,
        "loadMoreRecords",
        "loadMoreRecords()V",
        0,
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as ReportsViewModel).loadMoreRecords()
    }
}
