/*
 * Acts on the option chosen on the sign-up view. Create-account shows loading, sends an opt-out
 * analytics event when marketing opt-in is explicitly false, and checks whether the email already
 * has an account, handing the result to SignUpAccountStatusHandler. Sign-in moves to an
 * email-and-password step on TV devices and to the regular sign-in step otherwise.
 */
package tv.vhx.ui.subscription

import android.content.Context
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.stepviews.signup.SignUpStepView

internal class SignUpOptionHandler(
    private val signUp: SubscriptionStep.SignUp,
    private val stepView: AbstractStepView,
    private val isTvDevice: Boolean,
    private val context: Context
) : (SignUpStepView.Option) -> Unit {

    override fun invoke(option: SignUpStepView.Option) {
        when (option) {
            is SignUpStepView.Option.CreateAccount -> {
                stepView.showLoading()
                // Comparing with false means a null opt-in does not send the opt-out event.
                if (option.subscriptionUser.marketingOptIn == false) {
                    AnalyticsClient.sendEvent(PlatformEventType.COMMUNICATIONS_CONFIRMATION_OPT_OUT)
                }
                signUp.checkAccountStatus(
                    option.subscriptionUser.email,
                    SignUpAccountStatusHandler(signUp, stepView, isTvDevice, context, option)
                )
            }
            is SignUpStepView.Option.SignIn -> {
                if (isTvDevice) {
                    signUp.goNext(SubscriptionStep.TvSignInEmailPassword(signUp.subscriptionManager, signUp))
                } else {
                    signUp.goNext(SubscriptionStep.SignIn(signUp.subscriptionManager, signUp))
                }
            }
        }
    }
}
