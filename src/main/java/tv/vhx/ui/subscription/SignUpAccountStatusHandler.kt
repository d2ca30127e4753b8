/*
 * Decides what sign-up does once the account status of the new user's email is known. For NONE the
 * user's details are validated and SignUpUserValidityHandler continues the sign-up. For any other
 * status the email is treated as already registered: loading is cleared, a toast is shown off TV,
 * and the user is sent toward sign-in. Both branches cast the option to CreateAccount, so this
 * handler must only be built with that option.
 */
package tv.vhx.ui.subscription

import android.content.Context
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.stepviews.signup.SignUpStepView
import tv.vhx.ui.subscription.stepviews.signup.TvSignUpStepView
import tv.vhx.util.Branded

internal class SignUpAccountStatusHandler(
    private val signUp: SubscriptionStep.SignUp,
    private val stepView: AbstractStepView,
    private val isTvDevice: Boolean,
    private val context: Context,
    private val option: SignUpStepView.Option
) : (SubscriptionManager.SubscriptionStatusResult) -> Unit {

    override fun invoke(status: SubscriptionManager.SubscriptionStatusResult) {
        when (status) {
            SubscriptionManager.SubscriptionStatusResult.NONE -> {
                (option as SignUpStepView.Option.CreateAccount)
                    .subscriptionUser
                    .isValid(SignUpUserValidityHandler(signUp, stepView))
            }
            else -> {
                stepView.hideLoading()

                if (!isTvDevice) {
                    VHXApplication.showToast(
                        context.getString(R.string.subscription_sign_up_dialog_email_already_subscribed_title_text)
                    )
                }

                val email = (option as SignUpStepView.Option.CreateAccount).subscriptionUser.email

                if (Branded.disablePassword) {
                    signUp.authenticate(email)
                } else {
                    // When passwords are enabled, a TV sign-up view switches in place to its
                    // email-recognized state, while other views move to a separate password step.
                    when (stepView) {
                        is TvSignUpStepView -> {
                            stepView.setupEmailRecognizedView()
                        }
                        else -> {
                            signUp.goNext(SubscriptionStep.SignInPassword(signUp.subscriptionManager, signUp, email))
                        }
                    }
                }
            }
        }
    }
}
