/*
 * Fills the plans view once subscriptions load. A non-empty list sets up the plan options. On a
 * paid brand, an empty or null list shows a store-unavailable message, worded for the Amazon or
 * Google store by install source, and dismissing it goes back a step. On other brands nothing is
 * shown, and loading is hidden in every case.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.stepviews.PlansStepView
import tv.vhx.util.Branded

internal class SubscriptionStepPlansPrepareViewSubscriptions(
    private val plans: SubscriptionStep.Plans,
    private val stepView: PlansStepView
) : (List<Subscription>?) -> Unit {
    override fun invoke(subscriptions: List<Subscription>?) {
        if (!subscriptions.isNullOrEmpty()) {
            stepView.setupForSubscriptions(subscriptions)
        } else if (Branded.isPaid) {
            val messageResId =
                if (VHXApplication.wasInstalledFromAmazon) {
                    R.string.general_errors_store_unavailable_title_error_amazon
                } else {
                    R.string.general_errors_store_unavailable_title_error_google
                }
            stepView.showMessage(messageResId, plans.tvFragmentManager, SubscriptionStepPlansPrepareViewDismiss(plans))
        }
        stepView.hideLoading()
    }
}
