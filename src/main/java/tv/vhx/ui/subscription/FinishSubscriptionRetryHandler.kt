/*
 * Retries customer creation for a finish-subscription step. It logs a sign-up-started event only
 * for logged-out users, schedules creation with no delay and then shows loading.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.ui.subscription.stepviews.signup.FinishSubscriptionStepView

internal class FinishSubscriptionRetryHandler(
    private val view: FinishSubscriptionStepView,
    private val finish: SubscriptionStep.FinishSubscription
) : () -> Unit {
    override fun invoke() {
        if (!VHXApplication.preferences.isLoggedIn) {
            AnalyticsClient.sendEvent(PlatformEventType.SIGN_UP_STARTED, productId = finish.productId)
        }
        // Later automatic retries come from the result handler, which uses the retry delay instead
        // of zero.
        finish.createCustomerDelayed(0)
        view.showLoading()
    }
}
