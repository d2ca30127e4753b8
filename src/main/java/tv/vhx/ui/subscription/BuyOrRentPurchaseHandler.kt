/*
 * Completes a buy-or-rent in-app purchase. It hides the step's loading state and builds a
 * subscription user from the stored name and email. It then advances to the finish-subscription
 * step with the purchase data and the step's purchase id.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

internal class BuyOrRentPurchaseHandler(
    private val buyOrRent: SubscriptionStep.BuyOrRent
) : (PurchaseData) -> Unit {
    override fun invoke(data: PurchaseData) {
        buyOrRent.view?.hideLoading()
        val preferences = VHXApplication.preferences
        // A missing stored email becomes an empty string.
        val subscriptionUser = SubscriptionUser(
            preferences.userName,
            preferences.userEmail.orEmpty()
        )
        buyOrRent.goNext(SubscriptionStep.FinishSubscription(buyOrRent.subscriptionManager, buyOrRent, subscriptionUser, data, buyOrRent.purchaseId))
    }
}
