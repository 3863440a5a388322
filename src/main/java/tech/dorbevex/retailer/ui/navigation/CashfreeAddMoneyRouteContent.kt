/*
 * Builds the add-money destination. It reads suggested and shortfall amounts in paise (default 0)
 * and a label from the route arguments, then seeds the CashfreeViewModel with them. It shows
 * CashfreeAddMoneyScreen, whose back action pops this entry.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.ui.wallet.CashfreeAddMoneyScreen
import tech.dorbevex.retailer.ui.wallet.CashfreeViewModel

/** Content of the Cashfree add-money destination. */
internal fun cashfreeAddMoneyRouteContent(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val cashfreeVm = hiltViewModel<CashfreeViewModel>()
    
    // Seed ViewModel with pre-fill data from route arguments
    val suggestedPaise = it.arguments?.getLong("suggested") ?: 0L
    val shortfallPaise = it.arguments?.getLong("shortfall") ?: 0L
    val requestLabel = it.arguments?.getString("label") ?: ""
    
    LaunchedEffect(suggestedPaise, shortfallPaise, requestLabel) {
        // Keyed on all three values, this runs on first composition and again only when an
        // argument changes, not on every recomposition. For example, suggested 50000 with
        // shortfall 0 seeds once.
        cashfreeVm.initializePrefill(suggestedPaise, shortfallPaise, requestLabel)
    }

    CashfreeAddMoneyScreen(
        viewModel = cashfreeVm,
        onBack = { navController.popBackStack() }
    )
}
