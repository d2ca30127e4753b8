/*
 * Passes a loaded purchase, together with the step's buy and rent in-app products, to the
 * buy-or-rent view so it can set up its options.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.models.purchase.Purchase
import tv.vhx.ui.subscription.stepviews.BuyOrRentStepView

internal class BuyOrRentPurchaseObserver(
    private val view: BuyOrRentStepView,
    private val buyOrRent: SubscriptionStep.BuyOrRent
) : (Purchase) -> Unit {
    override fun invoke(purchase: Purchase) {
        view.setupForInApps(purchase, buyOrRent.buyInApp, buyOrRent.rentInApp)
    }
}
