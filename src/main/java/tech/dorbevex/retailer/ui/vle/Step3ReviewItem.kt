/*
 * Places the review-and-confirm step in a list with the current UI state and the view model. It
 * also passes an add-money callback that takes two Longs and a String, unchanged.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.Step3ReviewItem(
    state: State<VleRegistrationUiState>,
    model: VleRegistrationViewModel,
    onAddMoney: (Long, Long, String) -> Unit,
) {
    Step3ReviewAndConfirmSection(
        state = state.value,
        viewModel = model,
        onAddMoney = onAddMoney,
    )
}
