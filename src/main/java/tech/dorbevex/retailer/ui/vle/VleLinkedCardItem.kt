/*
 * Shows a linked VLE record as a list item, giving it the approval-check flag and banner from the
 * UI state and sending refresh taps to the view model.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import tech.dorbevex.retailer.core.model.VleRecordDto

@Composable
internal fun LazyItemScope.VleLinkedCardItem(
    model: VleRegistrationViewModel,
    dto: VleRecordDto,
    state: State<VleRegistrationUiState>,
) {
    // Rebuilt only when model changes, so recompositions keep passing the same callback.
    val onCheckApproval = remember(model) {
        model::checkApprovalStatus
    }
    LinkedVleCard(
        dto = dto,
        isChecking = state.value.isCheckingApproval,
        approvalBanner = state.value.approvalBanner,
        onCheckApproval = onCheckApproval,
    )
}
