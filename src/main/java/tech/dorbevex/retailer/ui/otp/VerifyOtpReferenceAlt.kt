package tech.dorbevex.retailer.ui.otp

// Bound reference to the view model's verify action.
internal fun VerifyOtpReferenceAlt(viewModel: ProfileOtpViewModel): () -> Unit =
    viewModel::verifyOtp
