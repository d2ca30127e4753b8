/*
 * Receives purchase data after a plan purchase and advances the plans step to the
 * finish-subscription step with the prepared user and that data. No explicit product id is passed.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

internal class SubscriptionStepPlansSelectedSubscriptionOptionPurchase(
    private val plans: SubscriptionStep.Plans,
    private val user: SubscriptionUser
) : (PurchaseData) -> Unit {
    override fun invoke(data: PurchaseData) {
        plans.goNext(SubscriptionStep.FinishSubscription(plans.subscriptionManager, plans, user, data))
    }
}
