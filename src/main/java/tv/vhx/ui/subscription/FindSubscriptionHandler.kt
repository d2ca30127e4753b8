/*
 * Passes block the first subscription whose id matches subscriptionId, or null when the list is
 * null or has no match.
 */
package tv.vhx.ui.subscription

import tv.vhx.inapp.Subscription

internal class FindSubscriptionHandler(
    val subscriptionId: String,
    val block: (Subscription?) -> Unit
) : (List<Subscription>?) -> Unit {
 override fun invoke(subscriptions: List<Subscription>?) {
 val subscription = subscriptions?.firstOrNull { it.id == subscriptionId }
 block(subscription) } }
