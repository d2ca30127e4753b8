/*
 * Stores the given product on every analytics integration with a purchase or rental type, then
 * sends a purchase-selected event carrying the purchase id.
 */
package tv.vhx.api.analytics

import tv.vhx.inapp.Subscription

internal class LastTappedInAppRunnable(private val inAppProduct: Subscription?,
                                      private val isPurchase: Boolean,
                                      private val purchaseId: Long) : Runnable {

    override fun run() {
        for (integration in AnalyticsClient.analyticsIntegrations) {
            integration.lastTappedInApp = inAppProduct
            integration.inAppType = when (isPurchase) {
                true -> AnalyticsIntegration.InAppType.PURCHASE
                else -> AnalyticsIntegration.InAppType.RENTAL
            }
        }
        // A null product still sets null and a type on each integration, but sends no event.
        inAppProduct?.let {
            AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_SELECTED, purchaseId = purchaseId)
        }
    }
}
