/*
 * Runnable that sends the finish step's user, purchase data and product id to the subscription
 * manager's purchase call. The outcome goes to the create-customer result handler.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.subscription.SubscriptionManager

internal class SubscriptionStepFinishSubscriptionCreateCustomerRunnable(
    private val finish: SubscriptionStep.FinishSubscription,
    private val subscriptionManager: SubscriptionManager
) : Runnable {
    override fun run() {
        subscriptionManager.purchase(
            finish.user,
            finish.data,
            finish.productId,
            SubscriptionStepFinishSubscriptionCreateCustomerResult(finish)
        )
    }
}
