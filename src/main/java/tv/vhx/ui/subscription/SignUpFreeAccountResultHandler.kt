package tv.vhx.ui.subscription

import tv.vhx.api.subscription.SubscriptionManager

/**
 * Passes the free-account result on unchanged so it is handled like a purchase result.
 */
internal class SignUpFreeAccountResultHandler(
    private val signUp: SubscriptionStep.SignUp
) : Function1<SubscriptionManager.Result<SubscriptionManager.PurchaseResult>, Unit> {

    override fun invoke(it: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
        signUp.onPurchaseFinished(it)
    }
}
