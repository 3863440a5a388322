package tech.dorbevex.retailer.ui.wallet

// Bound reference to CashfreeViewModel.loadStatus.
internal fun loadStatusFunction(viewModel: CashfreeViewModel): () -> Unit = viewModel::loadStatus
