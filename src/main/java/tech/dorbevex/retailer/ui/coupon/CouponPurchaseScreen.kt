/*
 * Shows the confirmation dialog for a coupon purchase that will be debited from the wallet,
 * reading everything from a CouponPurchaseUiState and sending user actions back to
 * CouponPurchaseViewModel. The dialog only exists while the state holds a pending request. It
 * compares the wallet balance with the request total to choose between offering an add-money path
 * and allowing the debit. While a submission is in flight, dismissal, cancel and confirm are all
 * blocked.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.ui.components.DorbeVexBrandedLoader

@Composable
private fun CouponConfirmDialog(
    state: CouponPurchaseUiState,
    viewModel: CouponPurchaseViewModel,
    onAddMoney: (suggestedRechargePaise: Long, minimumRechargePaise: Long, shortfallContext: String) -> Unit,
) {
    // With no pending request the composable returns before calling AlertDialog, so clearing
    // pendingRequest in the view model is what hides the dialog.
    val request = state.pendingRequest ?: return
    val vleId = request.vleId
    val qty = request.count
    val unitRate = request.selectedRatePaise
    val total = request.totalMinorUnits
    // A tap outside or a back press is ignored while isSubmitting is true, so the dialog cannot
    // close in the middle of a debit.
    AlertDialog(
        onDismissRequest = {
            if (!state.isSubmitting) viewModel.dismissConfirmDialog()
        },
        title = { Text(stringResource(R.string.coupon_confirm_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // These row labels are literal strings, while the other texts in the dialog come
                // from string resources.
                CouponLine("Approved VLE ID", vleId)
                CouponLine("Quantity", qty.toString())
                CouponLine("Unit Rate", MoneyFormatter.formatRupees(unitRate))
                HorizontalDivider()
                CouponLine("Wallet Debit", MoneyFormatter.formatRupees(total))

                // All amounts here are in paise. For example, with a total of 10000 and a balance
                // of 7000 the check fails, the shortfall is 3000, the banner shows that amount,
                // and the confirm button stays disabled.
                val hasSufficientBalance = state.walletBalance >= total
                if (!hasSufficientBalance) {
                    val shortfall = total - state.walletBalance
                    Text(
                        text = stringResource(
                            R.string.add_money_shortfall_banner,
                            MoneyFormatter.formatRupees(shortfall),
                        ),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // The dialog is dismissed before onAddMoney runs. The first argument comes
                    // from the view model, and the minimum is recomputed from the same total and
                    // balance as the banner.
                    OutlinedButton(
                        onClick = {
                            viewModel.dismissConfirmDialog()
                            // The shortfall is the minimum top-up needed to cover this debit
                            onAddMoney(
                                viewModel.suggestedTopupPaise(),
                                total - state.walletBalance,
                                "PAN Coupon Purchase",
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The amount on the button comes from LedgerAmounts using the request
                        // total and current balance, not from the value passed to onAddMoney.
                        Text(
                            text = stringResource(
                                R.string.add_money_funds_btn,
                                MoneyFormatter.formatRupees(
                                    com.dorbevex.walletcrypto.LedgerAmounts.addMoneySuggestedRechargePaise(
                                        total,
                                        state.walletBalance,
                                    )
                                ),
                            ),
                        )
                    }
                }

                // dialogErrorMessage is shown above the consent row and stays visible until the
                // state clears it.
                if (state.dialogErrorMessage != null) {
                    Text(
                        text = state.dialogErrorMessage ?: "",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // During submission the branded loader takes the place of the consent checkbox, so
                // consent cannot be changed while the debit is running.
                if (state.isSubmitting) {
                    DorbeVexBrandedLoader(
                        label = stringResource(R.string.processing_financial_msg),
                        compact = true,
                    )
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = state.consentChecked,
                            onCheckedChange = { viewModel.setConsentChecked(it) },
                            enabled = !state.isSubmitting,
                        )
                        Text(
                            stringResource(R.string.coupon_confirm_consent),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                // This note is always shown, whether or not a submission is running.
                Text(
                    stringResource(R.string.recharge_submit_note),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        },
        confirmButton = {
            val hasSufficientBalance = state.walletBalance >= total
            TextButton(
                onClick = { viewModel.submitPurchase() },
                enabled = state.consentChecked && !state.isSubmitting && hasSufficientBalance,
            ) {
                // The debit button is enabled only when consent is checked, nothing is submitting
                // and the balance covers the total. While submitting, its label is swapped for a
                // small spinner.
                if (state.isSubmitting) CircularProgressIndicator(modifier = Modifier.size(18.dp))
                else Text(stringResource(R.string.coupon_confirm_debit_btn, MoneyFormatter.formatRupees(total)))
            }
        },
        dismissButton = {
            TextButton(
                onClick = { viewModel.dismissConfirmDialog() },
                enabled = !state.isSubmitting,
            ) { Text(stringResource(R.string.common_cancel)) }
        },
    )
}

/**
 * CouponLine draws one label/value row of the summary.
 */
@Composable
private fun CouponLine(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // Weight 1f lets the label take up the free width, which pushes the semibold value to the
        // right edge of the full-width row.
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}
