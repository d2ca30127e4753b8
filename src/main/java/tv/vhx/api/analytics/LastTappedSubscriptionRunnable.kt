/*
 * Sets the subscription and the subscription type on every analytics integration, then sends a
 * subscribe-tapped event only when the subscription is non-null.
 */
package tv.vhx.api.analytics

import tv.vhx.inapp.Subscription

internal class LastTappedSubscriptionRunnable(private val subscription: Subscription?) : Runnable {

    override fun run() {
        for (integration in AnalyticsClient.analyticsIntegrations) {
            integration.lastTappedInApp = subscription
            integration.inAppType = AnalyticsIntegration.InAppType.SUBSCRIPTION
        }
        subscription?.let {
            AnalyticsClient.sendEvent(PlatformEventType.SUBSCRIBE_TAPPED)
        }
    }
}
