/*
 * Draws the full-width button that asks for a recharge quote, reading the shared UI state to
 * decide whether it can be tapped and what it shows. Taps go to the view model through a handler
 * object that is remembered per view model, so recomposition reuses it.
 */
package tech.dorbevex.retailer.ui.recharge

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R

@Composable
internal fun LazyItemScope.RechargeButton(
    viewModel: RechargeViewModel,
    state: State<RechargeUiState>,
) {
  // Disabled while a quote is in flight, so repeated taps cannot start a second request, and
  // whenever the config turns recharge off.
  Button(
      onClick = remember(viewModel) { RechargeButtonAction(viewModel) },
      modifier = Modifier.fillMaxWidth().height(50.dp),
      enabled = !state.value.isQuoting && state.value.config.enabled,
  ) {
    // Shows a spinner while a quote is being fetched.
    if (state.value.isQuoting) {
      CircularProgressIndicator(
          modifier = Modifier,
          strokeWidth = 2.dp,
          )
    } else {
      Text(
          text = stringResource(id = R.string.recharge_get_quote),
          modifier = Modifier,
          )
    }
  }
}

/**
 * Adapts the view model's quote request to the button's no-argument click handler.
 */
internal class RechargeButtonAction(
    private val receiver: RechargeViewModel,
) : () -> Unit {
  override fun invoke() {
    receiver.reviewQuote()
  }
}
