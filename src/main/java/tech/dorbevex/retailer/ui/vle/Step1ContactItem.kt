/*
 * Places the contact verification step in a list. It hands over the current UI state snapshot, the
 * view model and the OTP callback, which takes two strings and a Boolean, unchanged.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.Step1ContactItem(
    state: State<VleRegistrationUiState>,
    model: VleRegistrationViewModel,
    onVerifyContactOtp: (String, String, Boolean) -> Unit,
) {
    Step1ContactVerificationSection(
        state = state.value,
        model = model,
        onVerifyContactOtp = onVerifyContactOtp,
    )
}
