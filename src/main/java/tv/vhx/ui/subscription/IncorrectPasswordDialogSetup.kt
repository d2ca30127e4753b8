/*
 * Configures the incorrect-password dialog with its title and a try-again button whose action,
 * IncorrectPasswordRetryAction, does nothing itself.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.tv.home.TvFullScreenDialog

internal object IncorrectPasswordDialogSetup : (TvFullScreenDialog) -> Unit {

    override fun invoke(dialog: TvFullScreenDialog) {
        dialog.setTitle(R.string.subscription_sign_in_incorrect_password_error).setupCancelButton(R.string.general_try_again_button, IncorrectPasswordRetryAction)
    }

}
