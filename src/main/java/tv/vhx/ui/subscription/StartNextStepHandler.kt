/*
 * Checks the subscription list loaded for the start step. A null or empty list shows a
 * store-unavailable message and clears loading, while a non-empty one makes the start step restore
 * a subscription.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.stepviews.AbstractStepView

internal class StartNextStepHandler(
    private val start: SubscriptionStep.Start,
    private val stepView: AbstractStepView
) : (List<Subscription>?) -> Unit {

    override fun invoke(list: List<Subscription>?) {
        if (list == null || list.isEmpty()) {
            stepView.showMessage(
                when (VHXApplication.wasInstalledFromAmazon) {
                    true -> R.string.general_errors_store_unavailable_title_error_amazon
                    else -> R.string.general_errors_store_unavailable_title_error_google
                }, start.tvFragmentManager
            )
            stepView.hideLoading()
        } else {
            start.restoreSubscription()
        }
    }
}
