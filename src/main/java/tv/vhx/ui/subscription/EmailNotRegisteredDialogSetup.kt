/*
 * Configures the unregistered-email dialog with a title, a try-again confirm button and a
 * create-account button that runs EmailNotRegisteredCreateAccountAction.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.tv.home.TvFullScreenDialog
import tv.vhx.util.Branded

internal class EmailNotRegisteredDialogSetup(
        /** reference to the [SubscriptionStep.TvSignInEmailPassword] instance that handle this callback. */
        private val signInEmailPassword: SubscriptionStep.TvSignInEmailPassword
) : (TvFullScreenDialog) -> Unit {

    override fun invoke(dialog: TvFullScreenDialog) {
        // When the brand disables sign-up, takeIf yields null, so the create-account button is
        // never added.
        dialog.setTitle(R.string.subscription_email_not_registered_error)
              .setupConfirmButton(R.string.subscription_sign_up_dialog_email_already_subscribed_try_again_tv_button)
              .takeIf { !Branded.disableSignUp } ?.setupCancelButton(R.string.subscription_create_account_button, EmailNotRegisteredCreateAccountAction(signInEmailPassword))
    }

}
