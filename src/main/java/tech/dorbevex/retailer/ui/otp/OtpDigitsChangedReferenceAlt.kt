package tech.dorbevex.retailer.ui.otp

// Bound reference to the view model's digit input handler.
internal fun OtpDigitsChangedReferenceAlt(viewModel: ProfileOtpViewModel): (String) -> Unit =
    viewModel::onOtpDigitsChanged
