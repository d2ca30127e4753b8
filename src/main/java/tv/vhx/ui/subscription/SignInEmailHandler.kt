/*
 * Routes a non-null email from the sign-in step. One that SwitchAPIEndpointEmailChecker maps to an
 * endpoint moves to a SwitchAPIEndpoint step; any other shows loading and checks its account
 * status through SignInAccountStatusHandler.
 */
package tv.vhx.ui.subscription

import android.content.Context
import io.reactivex.schedulers.Schedulers
import tv.vhx.ui.subscription.stepviews.signin.SignInStepView
import tv.vhx.util.SwitchAPIEndpointEmailChecker

internal class SignInEmailHandler(
    private val signIn: SubscriptionStep.SignIn,
    private val stepView: SignInStepView,
    private val context: Context
) : (String?) -> Unit {

    override fun invoke(email: String?) {
        if (email != null) {
            val apiEndpointURL = SwitchAPIEndpointEmailChecker.check(email)
            if (apiEndpointURL != null) {
                val step = SubscriptionStep.SwitchAPIEndpoint(
                    signIn.subscriptionManager,
                    apiEndpointURL,
                    signIn
                )
                // The clear runs on the IO scheduler and is not awaited, so goNext can happen
                // before it finishes.
                Schedulers.io().scheduleDirect(SignInClearDatabaseRunnable)
                signIn.goNext(step)
            } else {
                stepView.showLoading()
                signIn.checkAccountStatus(email, SignInAccountStatusHandler(signIn, stepView, context, email))
            }
        }
    }
}
