/*
 * Given the stored purchases for the plans step, restores only the first one while showing loading
 * and lets PlansRestoreResultHandler react to the outcome; a null or empty list runs the supplied
 * fallback instead.
 */
package tv.vhx.ui.subscription

import tv.vhx.inapp.PurchaseData

internal class PlansVerifyPendingSubscriptionHandler(
    private val plans: SubscriptionStep.Plans,
    private val onNoSubscriptionFound: () -> Unit
) : (List<PurchaseData>?) -> Unit {

    override fun invoke(list: List<PurchaseData>?) {
        val pendingSubscription = list?.firstOrNull()
        if (pendingSubscription != null) {
            plans.view?.showLoading()
            plans.subscriptionManager.restore(
                pendingSubscription,
                PlansRestoreResultHandler(pendingSubscription, plans)
            )
        } else {
            onNoSubscriptionFound.invoke()
        }
    }
}
