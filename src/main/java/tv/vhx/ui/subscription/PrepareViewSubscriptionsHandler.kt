package tv.vhx.ui.subscription

import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.stepviews.StartStepView

/**
 * Callback run when the subscription list is loaded; the list itself is not read, only the
 * subscribe button is refreshed.
 */
internal class PrepareViewSubscriptionsHandler(
        /** reference to the [StartStepView] view associated to this callback. */
        private val stepView: StartStepView
) : (List<Subscription>?) -> Unit {

    override fun invoke(subscriptions: List<Subscription>?) {
        // Posted to the view because the callback may arrive off the UI thread.
        stepView.post {
            stepView.updateSubscribeButton()
        }
    }
}
