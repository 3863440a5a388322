/*
 * Renders the full-width confirm button, which opens the purchase confirmation dialog through the
 * view model.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * unitRate is captured when the item is built, so it stays fixed, while the submitting flag and
 * availability are read from state on each recomposition.
 */
internal class ConfirmPurchaseButtonItem(
    private val viewModel: CouponPurchaseViewModel,
    private val unitRate: Long?,
    private val stateDelegate: State<CouponPurchaseUiState>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // remember keyed on viewModel keeps one bound reference across recompositions. The button
        // is enabled only when nothing is submitting, services are available and a unit rate is
        // known.
        Button(
            onClick = remember(viewModel) { viewModel::openConfirmDialog },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = !stateDelegate.value.isSubmitting &&
                stateDelegate.value.config.servicesAvailable && unitRate != null,
        ) { ConfirmButtonLabel(stateDelegate) }
    }
}
