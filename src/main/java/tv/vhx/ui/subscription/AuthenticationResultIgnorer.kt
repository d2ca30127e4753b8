/*
 * Authentication-result callback that does nothing, for callers that must pass a handler but
 * ignore the outcome.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.subscription.SubscriptionManager

internal object AuthenticationResultIgnorer : (SubscriptionManager.Result<SubscriptionManager.AuthenticationResult>) -> Unit {
 override fun invoke(result: SubscriptionManager.Result<SubscriptionManager.AuthenticationResult>) { } }
