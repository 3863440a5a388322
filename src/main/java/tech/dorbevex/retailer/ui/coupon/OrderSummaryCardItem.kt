/*
 * Renders a lazy-list card that summarizes a coupon order from the current CouponPurchaseUiState
 * and a total fixed at construction. Quantity and shortfall are read from stateDelegate on each
 * recomposition, so they follow the latest state. estTotal stays the same for the life of the
 * instance. When money is short, the button hands three values to onAddMoney: the view model's
 * suggested top-up, the current shortfall and a fixed remarks string.
 */
package tech.dorbevex.retailer.ui.coupon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.MoneyFormatter

/**
 * Order summary card in [tech.dorbevex.retailer.ui.coupon.CouponPurchaseScreen], with an
 * add-money button when the wallet falls short of the order total.
 */
internal class OrderSummaryCardItem(
    private val estTotal: Long,
    private val onAddMoney: (suggestedPaise: Long, shortfallPaise: Long, defaultRemarks: String) -> Unit,
    private val viewModel: CouponPurchaseViewModel,
    private val stateDelegate: State<CouponPurchaseUiState>,
) {
    /**
     * Reading stateDelegate.value during composition subscribes this item to that state, so a
     * change in quantity or shortfall recomposes the card.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
            ),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Shows parsedQuantity as the state holds it, with no formatting; for example, a
                // quantity of 3 renders as "3 coupon(s)".
                CouponLine("Quantity", "${stateDelegate.value.parsedQuantity} coupon(s)")
                HorizontalDivider()
                // The screen adds this card only once a total exists, so estTotal is never
                // missing here.
                CouponLine("Order Total", MoneyFormatter.formatRupees(estTotal))
                // The banner and button appear only when the shortfall is strictly positive; a
                // zero or negative shortfall hides both.
                if (stateDelegate.value.shortfallPaise > 0) {
                    // The formatted shortfall becomes the single format argument of the banner
                    // string resource.
                    val formattedShortfall = MoneyFormatter.formatRupees(stateDelegate.value.shortfallPaise)
                    Text(
                        stringResource(
                            R.string.add_money_shortfall_banner,
                            formattedShortfall,
                        ),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The lambda reads shortfallPaise and calls suggestedTopupPaise when clicked,
                    // not during composition, so it passes the values current at the tap.
                    Button(
                        onClick = {
                            onAddMoney(
                                viewModel.suggestedTopupPaise(),
                                stateDelegate.value.shortfallPaise,
                                "PAN Coupon Purchase",
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { ConfirmButtonLabel(stateDelegate) }
                }
            }
        }
    }
}
