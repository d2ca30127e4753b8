/*
 * Failure callback for loading the buy-or-rent purchase that only writes a debug log.
 */
package tv.vhx.ui.subscription

import tv.vhx.extension.debugLog

internal object SubscriptionStepBuyOrRentPrepareViewFailure : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        "BuyOrRent".debugLog("Failed to load purchase")
    }
}
