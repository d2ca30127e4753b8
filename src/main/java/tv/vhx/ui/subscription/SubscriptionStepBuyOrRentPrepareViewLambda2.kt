package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.ui.subscription.stepviews.BuyOrRentStepView

internal class SubscriptionStepBuyOrRentPrepareViewLambda2(
    private val rent: SubscriptionStep.BuyOrRent
) : (BuyOrRentStepView.Option) -> Unit {
    /**
     * Maps the chosen option to its in-app product; a missing product passes a null id onward.
     */
    override fun invoke(option: BuyOrRentStepView.Option) {
        val inApp = when (option) {
            is BuyOrRentStepView.Option.Buy -> rent.buyInApp
            is BuyOrRentStepView.Option.Rent -> rent.rentInApp
        }
        // A logged-in user buys straight away, and anyone else signs up first, with the product
        // and purchase ids carried into that step.
        if (VHXApplication.preferences.isLoggedIn) {
            rent.startInAppPurchase(inApp?.id, rent.purchaseId, SubscriptionStepBuyOrRentPrepareViewLambda2Inner(rent))
        } else {
            // Not logged in: sign up first, then continue with the selected product
            val up = SubscriptionStep.SignUp(rent.subscriptionManager, rent, inAppId = inApp?.id, productId = rent.purchaseId)
            rent.goNext(up)
        }
    }
}
