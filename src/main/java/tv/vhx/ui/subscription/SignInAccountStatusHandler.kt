/*
 * Decides where sign-in goes once the account status of the entered email is known. An
 * unregistered email (NONE) shows a toast and clears loading. Any other status either
 * authenticates at once when the brand disables passwords, or moves to a password step for that
 * email.
 */
package tv.vhx.ui.subscription

import android.content.Context
import tv.vhx.R
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.ui.subscription.stepviews.signin.SignInStepView
import tv.vhx.util.Branded
import tv.vhx.util.ToastHelper

internal class SignInAccountStatusHandler(
    private val signIn: SubscriptionStep.SignIn,
    private val stepView: SignInStepView,
    private val context: Context,
    private val email: String
) : (SubscriptionManager.SubscriptionStatusResult) -> Unit {

    override fun invoke(status: SubscriptionManager.SubscriptionStatusResult) {
        when (status) {
            SubscriptionManager.SubscriptionStatusResult.NONE -> {
                ToastHelper.showToast(context, R.string.subscription_email_not_registered_error)
                stepView.hideLoading()
            }
            else -> {
                // Loading is not hidden on this branch, unlike the password branch below.
                if (Branded.disablePassword) {
                    signIn.authenticate(email)
                } else {
                    signIn.goNext(
                        SubscriptionStep.SignInPassword(
                            signIn.subscriptionManager,
                            signIn,
                            email
                        )
                    )
                    stepView.hideLoading()
                }
            }
        }
    }
}
