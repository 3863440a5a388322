package tech.dorbevex.retailer.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.dorbevex.retailer.ui.wallet.WalletLedgerScreen
import tech.dorbevex.retailer.ui.wallet.WalletLedgerViewModel

/** Content of the wallet ledger destination. */
internal fun walletLedgerRouteContent(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val ledgerVm = hiltViewModel<WalletLedgerViewModel>()
    WalletLedgerScreen(
        viewModel = ledgerVm,
        onNavigateBack = { navController.popBackStack() }
    )
}
