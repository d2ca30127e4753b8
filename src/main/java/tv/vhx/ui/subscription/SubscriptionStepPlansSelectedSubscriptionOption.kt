/*
 * Starts a purchase when a plan option is chosen. It resolves the product id, logs a
 * purchase-started event for the renewal gate and builds the user from stored preferences. It then
 * asks the payment manager to buy, and a successful purchase leads to the finish-subscription
 * step.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.utils.SubscriptionStepPaymentManager
import tv.vhx.util.Branded

internal class SubscriptionStepPlansSelectedSubscriptionOption(
    private val plans: SubscriptionStep.Plans,
    private val subscription: Subscription?
) : () -> Unit {
    override fun invoke() {
        // A configured Amazon parent subscription takes precedence over the selected one
        val productId = Branded.amazonParentSubscriptionId ?: subscription?.id ?: return
        AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_STARTED, Screen.RENEWAL_GATE)
        val user = SubscriptionUser(
            VHXApplication.preferences.userName,
            VHXApplication.preferences.userEmail.orEmpty()
        )
        SubscriptionStepPaymentManager(plans).buy(
            productId,
            SubscriptionStepPlansSelectedSubscriptionOptionPurchase(plans, user)
        )
    }
}
