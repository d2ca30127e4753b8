/*
 * Finds in the store's subscription list the first entry whose id matches the sign-up step's
 * subscriptionId, then hands it to the TV sign-up view before showing its email and password
 * fields.
 */
package tv.vhx.ui.subscription

import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.stepviews.signup.TvSignUpStepView

internal class SignUpSubscriptionListHandler(
    private val view: TvSignUpStepView,
    private val signUp: SubscriptionStep.SignUp
) : (List<Subscription>?) -> Unit {

    override fun invoke(subscriptions: List<Subscription>?) {
        var mySubscription: Subscription? = null
        subscriptions?.let { sublist ->
            for (sub in sublist) {
                if (sub.id == signUp.subscriptionId) {
                    mySubscription = sub
                    break
                }
            }
        }
        // Stays null for a null list or no match.
        view.subscription = mySubscription
        view.setupEmailPasswordFieldsView()
        view.hideLoading()
    }
}
