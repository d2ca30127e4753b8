/*
 * Purchase-result callback that does nothing, used when creating a free account whose outcome is
 * ignored.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.subscription.SubscriptionManager

internal object FreeAccountResultIgnorer : (SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) -> Unit {
 override fun invoke(result: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) { } }
