/*
 * Connects the app to the Play Store in-app billing service through its bound service interface,
 * using API version 3, and publishes everything as RequestResult values on LiveData inherited from
 * SubscriptionHandler. Binding starts on resume. Once connected, a background thread fetches
 * subscription details, in-app product details and owned purchases in that order, making up to
 * five attempts two seconds apart. A purchase fetches a buy intent on another thread and launches
 * it, and the outcome returns through onActivityResult. The service reference and the
 * startedInAppService flag are shared across these threads and are reset on disconnect or when all
 * attempts fail.
 */
package tv.vhx.inapp

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.fragment.app.FragmentActivity
import com.android.vending.billing.IInAppBillingService
import com.google.gson.Gson
import java.lang.ref.WeakReference
import java.util.UUID
import org.json.JSONObject
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.extension.flattenMap
import tv.vhx.util.Branded

private const val API_VERSION = 3
/**
 * Milliseconds that retryOnException sleeps between failed attempts.
 */
private const val RETRY_INTERVAL = 2000L

private const val SUBSCRIPTIONS_TYPE = "subs"
private const val IN_APP_TYPE = "inapp"

private const val ITEM_ID_LIST_KEY = "ITEM_ID_LIST"
private const val SUBSCRIPTIONS_DETAILS_LIST_KEY = "DETAILS_LIST"
private const val PURCHASE_LIST_KEY = "INAPP_PURCHASE_DATA_LIST"
private const val BUY_INTENT_KEY = "BUY_INTENT"
private const val RESPONSE_CODE_KEY = "RESPONSE_CODE"

private const val EXCEPTION_FETCH_SUBSCRIPTION_FAILED = "Fetch subscription failed with response code: %d"
private const val EXCEPTION_BUY_INTENT_NOT_AVAILABLE_MESSAGE = "Buy intent not a available"
private const val EXCEPTION_FETCH_INAPP_FAILED = "Fetch inapp failed with response code: %d"

/**
 * requestSubscriptions and requestInApps treat any other RESPONSE_CODE as a failure, and so is a
 * missing bundle, which yields null.
 */
private const val SUCCESS_CODE = 0

/**
 * Passed to startIntentSenderForResult in buy; onActivityResult ignores every other request code.
 */
private const val REQUEST_CODE = 1001

internal class GoogleSubscriptionHandler(targetActivity: FragmentActivity) :
    SubscriptionHandler(WeakReference(targetActivity)),
    ServiceConnection {

    /**
     * Logged when every attempt fails; it carries no message or cause.
     */
    class SubscriptionsFetchFailedException : Exception()

    private var service: IInAppBillingService? = null

    /**
     * Set when binding is requested, not when it completes, so repeated onResume calls don't bind
     * twice. Volatile because the retry thread also resets it.
     */
    @Volatile
    private var startedInAppService = false

    /**
     * Holds a single pending result; a second one arriving before connection overwrites the first.
     */
    private var currentInAppActivityResult: InAppActivityResult? = null
    /**
     * Ids accumulate across requestInApps calls and are never removed; access is guarded by
     * locking on the list itself.
     */
    private var inAppIdList: ArrayList<String> = ArrayList()

    /**
     * unbindService throws if nothing is bound, for example after the failure path has already
     * unbound, so exceptions are only printed.
     */
    override fun onDestroy() {
        try {
            targetActivityRef.get()?.unbindService(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        startInAppService()
    }

    /**
     * Clearing the flag lets the next onResume bind again.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
        startedInAppService = false
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val billingService = IInAppBillingService.Stub.asInterface(service)
        if (billingService != null) {
            this.service = billingService
            // Any exception restarts the whole sequence from requestSubscriptions, so steps that
            // already succeeded post their LiveData again on the next attempt.
            retryOnException(block = {
                requestSubscriptions()
                requestInApps()
                requestPurchases()
                currentInAppActivityResult?.let { inApp ->
                    onActivityResult(inApp.requestCode, inApp.resultCode, inApp.data)
                    // Cleared only after the replay returns, so a replay that throws is attempted
                    // again.
                    currentInAppActivityResult = null
                }
            }, afterMaximumTries = {
                AnalyticsClient.logException(SubscriptionsFetchFailedException())
                if (subscriptionsLiveData.value == null)
                    subscriptionsLiveData.postValue(RequestResult.Failed())
                if (subscriptionPurchasesLiveData.value == null)
                    subscriptionPurchasesLiveData.postValue(RequestResult.Failed())
                try {
                    // Failed was posted above only to LiveData that had no value yet, so data from
                    // an earlier fetch survives. Unbinding and resetting the flag lets a later
                    // onResume start a fresh connection.
                    targetActivityRef.get()?.unbindService(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                this.service = null
                startedInAppService = false
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (service == null) {
            // Kept until the billing service connects, then handled again
            currentInAppActivityResult = InAppActivityResult(requestCode, resultCode, data)
            startInAppService()
            return
        }

        // Completed carries no purchase data, so observers must call requestPurchases to see what
        // was bought.
        when (requestCode) {
            REQUEST_CODE -> {
                try {
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            purchaseResultLiveData.postValue(RequestResult.Completed(null))
                        }
                        Activity.RESULT_CANCELED -> {
                            purchaseResultLiveData.postValue(RequestResult.Canceled())
                        }
                        else -> {
                            purchaseResultLiveData.postValue(RequestResult.Failed())
                        }
                    }
                } catch (e: Exception) {
                    AnalyticsClient.logException(e)
                    purchaseResultLiveData.postValue(RequestResult.Failed())
                }
            }
        }
    }

    /**
     * Queries subscriptions, then one-time products. Each returned JSON string is parsed with Gson
     * into PurchaseData and sorted by PurchaseData's natural order. A missing list posts Failed.
     * Parse errors propagate to the caller, which inside retryOnException causes another attempt.
     * Does nothing while disconnected.
     */
    override fun requestPurchases() {
        service?.let { service ->
            service.getPurchases(
                API_VERSION,
                Branded.appId,
                SUBSCRIPTIONS_TYPE,
                null
            ).getStringArrayList(PURCHASE_LIST_KEY).run {
                when (this) {
                    null -> subscriptionPurchasesLiveData.postValue(RequestResult.Failed())
                    else -> map {
                        Gson().fromJson(it, PurchaseData::class.java)
                    }
                        .sorted()
                        .run {
                            subscriptionPurchasesLiveData.postValue(RequestResult.Completed(this))
                        }
                }
            }

            service.getPurchases(
                API_VERSION,
                Branded.appId,
                IN_APP_TYPE,
                null
            ).getStringArrayList(PURCHASE_LIST_KEY).run {
                when (this) {
                    null -> inAppPurchasesLiveData.postValue(RequestResult.Failed())
                    else -> map {
                        Gson().fromJson(it, PurchaseData::class.java)
                    }
                        .sorted()
                        .run {
                            inAppPurchasesLiveData.postValue(RequestResult.Completed(this))
                        }
                }
            }
        }
    }

    /**
     * Runs on a new thread and posts results to purchaseResultLiveData. A disconnected service
     * gives a null intent and therefore Failed.
     */
    override fun buy(targetActivity: Activity, itemId: String) {
        Thread {
            try {
                // Ids listed in Branded.subscriptionIds are bought as subscriptions; any other id
                // is treated as a one-time product.
                val type = if (Branded.subscriptionIds.contains(itemId)) {
                    SUBSCRIPTIONS_TYPE
                } else {
                    IN_APP_TYPE
                }

                // A random payload for each purchase; nothing here stores it.
                val developerPayload = UUID.randomUUID().toString()
                val intent = service?.getBuyIntent(API_VERSION, Branded.appId, itemId, type, developerPayload)
                    ?.getParcelable<PendingIntent>(BUY_INTENT_KEY)
                if (intent != null) {
                    val pendingIntent = intent
                    targetActivity.startIntentSenderForResult(pendingIntent.intentSender, REQUEST_CODE, Intent(), 0, 0, 0)
                } else {
                    AnalyticsClient.logException(Exception(EXCEPTION_BUY_INTENT_NOT_AVAILABLE_MESSAGE))
                    purchaseResultLiveData.postValue(RequestResult.Failed())
                }
            } catch (e: Exception) {
                AnalyticsClient.logException(e)
                purchaseResultLiveData.postValue(RequestResult.Failed())
            }
        }.start()
    }

    /**
     * Android requires an explicit package when binding to another app's service. The flag is set
     * even if the activity is already gone and no bind happened.
     */
    private fun startInAppService() {
        if (!startedInAppService) {
            val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND").apply {
                `package` = "com.android.vending"
            }
            targetActivityRef.get()?.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)
            startedInAppService = true
        }
    }

    /**
     * Runs on the retry thread. While disconnected, responseCode stays null, fails the check, and
     * the logged message then reads null instead of a number.
     */
    private fun requestSubscriptions() {
        val skuDetailsQuery = service?.let { service ->
            val skuDetails = Bundle().apply {
                putStringArrayList(ITEM_ID_LIST_KEY, ArrayList(Branded.subscriptionIds))
            }
            service.getSkuDetails(API_VERSION, Branded.appId, SUBSCRIPTIONS_TYPE, skuDetails)
        }
        val responseCode = skuDetailsQuery?.getInt(RESPONSE_CODE_KEY)

        if (responseCode != SUCCESS_CODE) {
            AnalyticsClient.logException(Exception(String.format(EXCEPTION_FETCH_SUBSCRIPTION_FAILED, responseCode)))
            subscriptionsLiveData.postValue(RequestResult.Failed())
            return
        }

        // Each detail entry is parsed as JSON into a Subscription; an entry that fails is logged
        // and yields null instead of aborting the whole list.
        val skuDetails = skuDetailsQuery?.getStringArrayList(SUBSCRIPTIONS_DETAILS_LIST_KEY).orEmpty().flattenMap {
            try {
                Subscription.fromJson(JSONObject(it))
            } catch (e: Exception) {
                AnalyticsClient.logException(e)
                null
            }
        }
        // The monthly and yearly trial periods are copied into Branded; if either id is absent
        // from the results, its stored length keeps its previous value.
        skuDetails
            .find { it.id == Branded.monthlySubscriptionId }
            ?.let { Branded.svodMonthlyFreeTrialLength = it.trialPeriod }

        skuDetails
            .find { it.id == Branded.yearlySubscriptionId }
            ?.let { Branded.svodYearlyFreeTrialLength = it.trialPeriod }

        subscriptionsLiveData.postValue(RequestResult.Completed(skuDetails))
    }

    /**
     * Only one-time purchases are consumed, so they can be bought again; subscriptions are left
     * untouched. Purchases are then re-queried so the consumed item disappears. Both calls run on
     * the caller's thread.
     */
    override fun acknowledgePurchase(purchaseData: PurchaseData) {
        if (!purchaseData.isSubscription) {
            service?.let { service ->
                val purchaseToken = purchaseData.purchaseToken
                service.consumePurchase(API_VERSION, Branded.appId, purchaseToken)
            }
            requestPurchases()
        }
    }

    override fun requestInApps(inAppIds: List<String>) {
        // This is a synchronous value assignment, so the method must be called on the main thread.
        inAppsLiveData.value = null

        // Duplicate ids are skipped: passing a and b to a list already holding a adds only b.
        synchronized(inAppIdList) { inAppIdList.addAll(inAppIds.filterNot { inAppIdList.contains(it) }) }
        if (service != null) {
            requestInApps()
        } else {
            // The fetch after connecting includes these ids. If a bind is already pending,
            // startInAppService does nothing and that pending connection performs the fetch.
            startInAppService()
        }
    }

    private fun requestInApps() {
        // With no ids registered, an empty result is posted without contacting the service.
        if (inAppIdList.isEmpty()) {
            inAppsLiveData.postValue(RequestResult.Completed(emptyList()))
            return
        }

        val skuDetailsQuery = service?.let { service ->
            val skuDetails = Bundle().apply {
                // The list is copied under the lock so concurrent additions can't alter it while
                // the request is built.
                putStringArrayList(ITEM_ID_LIST_KEY, synchronized(inAppIdList) { ArrayList(inAppIdList) })
            }
            service.getSkuDetails(API_VERSION, Branded.appId, IN_APP_TYPE, skuDetails)
        }
        val responseCode = skuDetailsQuery?.getInt(RESPONSE_CODE_KEY)

        if (responseCode != SUCCESS_CODE) {
            AnalyticsClient.logException(Exception(String.format(EXCEPTION_FETCH_INAPP_FAILED, responseCode)))
            inAppsLiveData.postValue(RequestResult.Failed())
            return
        }

        val skuDetails = skuDetailsQuery?.getStringArrayList(SUBSCRIPTIONS_DETAILS_LIST_KEY).orEmpty().flattenMap {
            try {
                Subscription.fromJson(JSONObject(it))
            } catch (e: Exception) {
                AnalyticsClient.logException(e)
                null
            }
        }
        inAppsLiveData.postValue(RequestResult.Completed(skuDetails))
    }

    /**
     * With maxRetries 5, failures set tries to 1 through 4 with a 2 s sleep after each, so the
     * sixth fails; the fifth failure calls afterMaximumTries and ends the loop. That gives at most
     * five attempts and 8 s of sleeping. Only the first exception is logged.
     */
    private fun retryOnException(
        maxRetries: Int = 5,
        block: () -> Unit,
        afterMaximumTries: () -> Unit
    ) {
        Thread {
            var tries = 0
            while (tries < maxRetries) {
                try {
                    block()
                    return@Thread
                } catch (e: Exception) {
                    tries++
                    if (tries == 1) {
                        AnalyticsClient.logException(e)
                    }
                    if (tries < maxRetries) {
                        Thread.sleep(RETRY_INTERVAL)
                    } else {
                        afterMaximumTries()
                    }
                }
            }
        }.start()
    }

    /**
     * Adds nothing to the base class behavior.
     */
    override fun clearPurchases() {
        super.clearPurchases()
    }
}
