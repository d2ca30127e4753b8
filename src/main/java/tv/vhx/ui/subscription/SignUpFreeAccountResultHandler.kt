/*
 * Forwards the result of creating a free account unchanged to the sign-up step's
 * onPurchaseFinished, so free sign-ups finish the same way as purchases.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.subscription.SubscriptionManager

internal class SignUpFreeAccountResultHandler(
    private val signUp: SubscriptionStep.SignUp
) : (SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) -> Unit {

    override fun invoke(result: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
        signUp.onPurchaseFinished(result)
    }
}
