/*
 * Draws the step bar as a list item. Reading state.value makes it recompose whenever the UI state
 * changes.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.StepIndicatorItem(state: State<VleRegistrationUiState>) {
    StepIndicatorBar(currentStep = state.value.currentStep)
}
