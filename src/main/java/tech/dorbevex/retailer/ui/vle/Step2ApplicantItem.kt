/*
 * Places the applicant KYC form step in a list, passing it the current UI state snapshot and the
 * view model.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.Step2ApplicantItem(
    state: State<VleRegistrationUiState>,
    model: VleRegistrationViewModel,
) {
    Step2ApplicantKycFormSection(state = state.value, model = model)
}
