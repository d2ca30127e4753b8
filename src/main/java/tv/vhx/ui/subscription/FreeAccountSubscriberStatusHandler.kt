/*
 * Handles the subscriber-status lookup made after a free-brand sign-in: if it completed with any
 * status other than ACTIVE, it creates a free account for user and ignores that result.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager

internal class FreeAccountSubscriberStatusHandler(
    val resultHandler: AuthenticationResultHandler,
    val user: SubscriptionUser
) : (SubscriptionManager.Result<SubscriptionManager.SubscriptionStatusResult>) -> Unit {
 override fun invoke(result: SubscriptionManager.Result<SubscriptionManager.SubscriptionStatusResult>) {
 // Failed or otherwise incomplete lookups create nothing.
 if (result is SubscriptionManager.Result.Completed && result.value != SubscriptionManager.SubscriptionStatusResult.ACTIVE) {
 resultHandler.step.subscriptionManager.createFreeAccount(user, FreeAccountResultIgnorer) } } }
