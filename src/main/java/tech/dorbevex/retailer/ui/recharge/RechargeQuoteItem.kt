/*
 * Wraps one quote in a card, passing it the wallet balance, the submitting flag and the suggested
 * top-up from the state and the view model.
 */
package tech.dorbevex.retailer.ui.recharge

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import tech.dorbevex.retailer.core.model.RechargeQuoteDto

@Composable
internal fun LazyItemScope.RechargeQuoteItem(
    quote: RechargeQuoteDto,
    viewModel: RechargeViewModel,
    onAddMoney: (Long, Long, String) -> Unit,
    isDth: Boolean,
    state: State<RechargeUiState>,
) {
  // The add-money callback sends the suggested top-up, read again at tap time, then the amount the
  // card passes in, then a label chosen by isDth.
  RechargeQuoteCard(
      quote = quote,
      walletBalance = state.value.walletBalance,
      suggestedTopupPaise = viewModel.suggestedTopupPaise(),
      isSubmitting = state.value.isSubmitting,
      onAddMoney = remember(onAddMoney, viewModel, isDth) { { paise: Long -> onAddMoney(viewModel.suggestedTopupPaise(), paise, if (isDth) "DTH Recharge" else "Mobile Recharge") } },
      onProceedConfirm = remember(viewModel) { viewModel::openConfirmDialog },
      )
}
