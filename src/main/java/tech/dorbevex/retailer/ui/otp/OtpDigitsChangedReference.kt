package tech.dorbevex.retailer.ui.otp

// Bound reference to the view model's digit input handler.
internal fun OtpDigitsChangedReference(viewModel: ProfileOtpViewModel): (String) -> Unit =
    viewModel::onOtpDigitsChanged
