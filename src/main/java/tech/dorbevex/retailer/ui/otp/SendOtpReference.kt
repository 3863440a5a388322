package tech.dorbevex.retailer.ui.otp

// Bound reference to the view model's send action.
internal fun SendOtpReference(viewModel: ProfileOtpViewModel): () -> Unit =
    viewModel::sendOtp
