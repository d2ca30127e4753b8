package tv.vhx.ui.subscription

import tv.vhx.inapp.Subscription

internal class SubscriptionStepFindSubscription1(
    val subscriptionId: String,
    val block: (Subscription?) -> Unit
) : (List<Subscription>?) -> Unit {
 override fun invoke(subscriptions: List<Subscription>?) {
 var subscription: Subscription? = null
 // Takes the first match by id; a null list or no match passes null.
 subscription = subscriptions?.firstOrNull { it.id == subscriptionId }
 block(subscription) } }
