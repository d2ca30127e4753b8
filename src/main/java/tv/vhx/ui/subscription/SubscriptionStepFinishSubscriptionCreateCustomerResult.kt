/*
 * Decides what follows a customer purchase request. A result passes unless the failSubscription
 * preference is set, a completed result is UNKNOWN_ERROR, or the request hit a network error. A
 * passing result clears loading and the start time and goes to the step. A failure is retried
 * after a delay while the step allows it, and otherwise the view shows its error state.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.ui.subscription.stepviews.signup.FinishSubscriptionStepView

internal class SubscriptionStepFinishSubscriptionCreateCustomerResult(
    private val finish: SubscriptionStep.FinishSubscription
) : (SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) -> Unit {
    override fun invoke(purchaseResult: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
        // Only a Completed result carrying UNKNOWN_ERROR counts here, so any other completed value
        // passes this check.
        val hasInvalidPurchase =
            (purchaseResult is SubscriptionManager.Result.Completed &&
                    purchaseResult.value == SubscriptionManager.PurchaseResult.UNKNOWN_ERROR)
        if (VHXApplication.preferences.failSubscription.isNullOrEmpty() &&
            !hasInvalidPurchase &&
            purchaseResult !is SubscriptionManager.Result.NetworkError
        ) {
            // No retryable failure, hand the result on
            finish.view?.hideLoading()
            finish.purchaseStartTime = 0
            finish.onPurchaseFinished(purchaseResult)
        } else if (finish.canRetry()) {
            // The purchase failed, try again after a delay
            finish.createCustomerDelayed(SubscriptionStep.FinishSubscription.RETRY_DELAY_MILLIS)
        } else {
            // With no retries left, the same cleanup runs as on success, but the view switches to
            // error instead of the result being handed on.
            finish.view?.hideLoading()
            finish.purchaseStartTime = 0
            finish.view?.setState(FinishSubscriptionStepView.State.ERROR)
            finish.updateNavigationButtons()
        }
    }
}
