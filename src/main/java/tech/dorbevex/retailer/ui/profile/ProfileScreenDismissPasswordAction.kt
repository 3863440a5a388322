/*
 * A function object that, when invoked, asks the view model to close the change-password dialog.
 */
package tech.dorbevex.retailer.ui.profile

/** Closes the change-password dialog. */
private class ProfileScreenDismissPasswordAction(
    private val viewModel: ProfileViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissPasswordDialog()
    }
}
