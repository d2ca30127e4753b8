/*
 * Reacts to the result of restoring a pending purchase from the plans step, after hiding that
 * step's loading state. A completed SUCCESS or NOT_FOUND each hands off to a prompt on the plans
 * step, and any other completed value shows a generic restore-failure message.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.ui.subscription.stepviews.PlansStepView

internal class PlansRestoreResultHandler(
    private val purchaseData: PurchaseData,
    private val plans: SubscriptionStep.Plans
) : (SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) -> Unit {

    override fun invoke(result: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
        plans.view?.hideLoading()
        // Any result other than Completed ends here with only the loading state cleared.
        if (result is SubscriptionManager.Result.Completed) {
            when (result.value) {
                SubscriptionManager.PurchaseResult.SUCCESS -> {
                    plans.promptRedirectToRestore()
                    return
                }
                SubscriptionManager.PurchaseResult.NOT_FOUND -> {
                    plans.promptRestorePendingSubscription(purchaseData)
                    return
                }
                else -> {}
            }
            plans.view?.showMessage(
                R.string.subscription_restore_failed_generic_message_error,
                plans.tvFragmentManager
            )
        }
    }
}
