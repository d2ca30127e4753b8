/*
 * Handles the user's buy-or-rent choice by picking the matching in-app product from the step. A
 * logged-in user goes straight to the in-app purchase, and a successful purchase continues in the
 * purchase handler. A logged-out user is sent to a sign-up step that carries the chosen product
 * along.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.ui.subscription.stepviews.BuyOrRentStepView

internal class BuyOrRentOptionHandler(
    private val buyOrRent: SubscriptionStep.BuyOrRent
) : (BuyOrRentStepView.Option) -> Unit {
    override fun invoke(option: BuyOrRentStepView.Option) {
        // The product may be null, and its id is then passed on as null in either branch.
        val inApp = when (option) {
            is BuyOrRentStepView.Option.Buy -> buyOrRent.buyInApp
            is BuyOrRentStepView.Option.Rent -> buyOrRent.rentInApp
        }
        if (VHXApplication.preferences.isLoggedIn) {
            buyOrRent.startInAppPurchase(inApp?.id, buyOrRent.purchaseId, BuyOrRentPurchaseHandler(buyOrRent))
        } else {
            // Not logged in: sign up first, then continue with the selected product
            val signUp = SubscriptionStep.SignUp(buyOrRent.subscriptionManager, buyOrRent, inAppId = inApp?.id, productId = buyOrRent.purchaseId)
            buyOrRent.goNext(signUp)
        }
    }
}
