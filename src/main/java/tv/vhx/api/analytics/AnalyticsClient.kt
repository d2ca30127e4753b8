/*
 * Fans analytics events out to the integrations in a list, which holds one AnalyticsIntegration
 * that posts each event to the API's events endpoint through RestClient. Every event carries the
 * in-app product and type held by that integration. lastTappedInApp and lastTappedSubscription
 * only post runnables to the main thread, so anything they change happens after they return.
 * Handled failures go to Sentry instead of the events endpoint.
 */
package tv.vhx.api.analytics

import com.vimeo.player.analytics.VimeoAnalyticsListener

import io.sentry.core.Sentry
import com.google.gson.annotations.SerializedName
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.inapp.Subscription

/**
 * Sends the app's events (and the screens shown) to the API's events endpoint.
 */
object AnalyticsClient {

    /**
     * Every send call goes to each integration in this list, in order.
     */
    val analyticsIntegrations = listOf(AnalyticsIntegration())

    /** Handed to the video player for its own analytics. */
    val vimeoAnalyticsListener: VimeoAnalyticsListener = object : VimeoAnalyticsListener {}

    /** Reports a failure that the app handled. */
    fun logException(throwable: Throwable) {
        Sentry.captureException(throwable)
    }

    /**
     * Screen, product and purchase are optional; the collection id is always null here.
     */
    fun sendEvent(type: PlatformEventType, screen: Screen? = null, productId: Long? = null, purchaseId: Long? = null) =
            analyticsIntegrations.forEach { it.send(type, screen, productId, purchaseId, null) }

    /**
     * A screen event is a VIEW event; unlike sendEvent it can carry a collection id.
     */
    fun sendScreenEvent(uri: Screen, productId: Long? = null, collectionId: Long? = null, purchaseId: Long? = null) =
            analyticsIntegrations.forEach { it.send(PlatformEventType.VIEW, uri, productId, purchaseId, collectionId) }

    fun lastTappedInApp(purchaseId: Long, inApp: Subscription?, isPurchase: Boolean) {
        // Posted rather than run inline, so it runs later on the main thread even when called from
        // it.
        VHXApplication.uiHandler.post(LastTappedInAppRunnable(inApp, isPurchase, purchaseId))
    }

    fun lastTappedSubscription(subscription: Subscription?) {
        VHXApplication.uiHandler.post(LastTappedSubscriptionRunnable(subscription))
    }
}

/**
 * Posts events to the API, with the store product the user last tapped.
 */
class AnalyticsIntegration {

    /**
     * Sent by their SerializedName values, so RENTAL goes out as "rental".
     */
    enum class InAppType {
        @SerializedName("purchase") PURCHASE,
        @SerializedName("rental") RENTAL,
        @SerializedName("subscription") SUBSCRIPTION
    }

    internal interface Service {
        @POST("events")
        fun send(@Body event: Event): Completable
    }

    /**
     * Fields without SerializedName keep their Kotlin names in the JSON body: type and screen.
     */
    internal class Event(val type: PlatformEventType,
                         val screen: Screen?,
                         @SerializedName("product_id") val productId: Long?,
                         @SerializedName("purchase_id") val purchaseId: Long?,
                         @SerializedName("collection_id") val collectionId: Long?,
                         @SerializedName("in_app_sku") val inAppSku: String?,
                         @SerializedName("in_app_type") val inAppType: InAppType?)

    /**
     * Read on each send; when null, RestClient's Gson, which does not serialize nulls, leaves
     * in_app_sku and in_app_type out of the body.
     */
    var lastTappedInApp: Subscription? = null
    var inAppType: InAppType? = null

    fun send(type: PlatformEventType, screen: Screen?, productId: Long?, purchaseId: Long?, collectionId: Long?) {
        // The Event is built at call time, so it carries whatever the last-tapped fields hold at
        // that moment.
        val event = Event(type, screen, productId, purchaseId, collectionId, lastTappedInApp?.id, inAppType)
        // An event that cannot be sent is dropped.
        RestClient.service(Service::class.java).send(event).subscribe({}, {})
    }
}
