package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

internal class SubscriptionStepBuyOrRentPrepareViewLambda2Inner(
    private val rent: SubscriptionStep.BuyOrRent
) : (PurchaseData) -> Unit {
    /**
     * Runs after the store purchase succeeds: clears loading, then moves to the finish step with
     * the stored user name and email.
     */
    override fun invoke(data: PurchaseData) {
        rent.view?.hideLoading()
        val preferences = VHXApplication.preferences
        val subscriptionUser = SubscriptionUser(
            preferences.userName,
            preferences.userEmail.orEmpty()
        )
        val subscriptionManager = rent.subscriptionManager
        val purchaseId = rent.purchaseId
        val finish = SubscriptionStep.FinishSubscription(subscriptionManager, rent, subscriptionUser, data, purchaseId)
        rent.goNext(finish)
    }
}
