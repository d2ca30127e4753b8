/*
 * Returns true only for SubscriptionFragment instances; null gives false.
 */
package tv.vhx.home

import tv.vhx.ui.subscription.SubscriptionFragment

object SubscriptionFragmentPredicate : (Any?) -> Boolean {

    override fun invoke(fragment: Any?) = fragment is SubscriptionFragment
}
