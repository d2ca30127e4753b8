/*
 * Checks that analytics events reach the local API server. The test sends a screen event, then
 * taps a subscription, then sends a purchase event and checks that it carries the tapped product's
 * SKU. Sending is asynchronous, so each check polls the server's recorded events.
 */
package tv.vhx.api.analytics

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.ApiServerRule
import tv.vhx.inapp.Subscription

@RunWith(RobolectricTestRunner::class)
class AnalyticsClientTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun eventsReachTheApiWithTheLastTappedStoreProduct() {
        AnalyticsClient.sendScreenEvent(Screen.MY_LIST)
        api.waitUntil { "\"screen\":\"my_list\"" in api.control("stub/events") }

        // Tapping records a subscribe_tapped event, and the purchase_started event sent next
        // carries this SKU along with the subscription type.
        AnalyticsClient.lastTappedSubscription(Subscription("northern.yearly", "$59.99", "Yearly", "", "USD", 7))
        api.waitUntil { "\"type\":\"subscribe_tapped\"" in api.control("stub/events") }
        AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_STARTED, productId = 1)
        api.waitUntil {
            "{\"type\":\"purchase_started\",\"product_id\":1,\"in_app_sku\":\"northern.yearly\",\"in_app_type\":\"subscription\"}" in api.control("stub/events")
        }
    }
}
