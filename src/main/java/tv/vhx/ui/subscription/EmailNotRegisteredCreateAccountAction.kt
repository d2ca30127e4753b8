/*
 * Advances the email and password sign-in step toward account creation, going directly to the
 * SignUp step for installs from Amazon and to the Plans step for every other install.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication

internal class EmailNotRegisteredCreateAccountAction(
        /** reference to the [SubscriptionStep.TvSignInEmailPassword] instance that handle this callback. */
        private val signInEmailPassword: SubscriptionStep.TvSignInEmailPassword
) : () -> Unit {

    override fun invoke() {
        signInEmailPassword.goNext(if (VHXApplication.wasInstalledFromAmazon) SubscriptionStep.SignUp(signInEmailPassword.subscriptionManager, signInEmailPassword, null) else SubscriptionStep.Plans(signInEmailPassword.subscriptionManager, signInEmailPassword))
    }

}
