/*
 * Runs one store purchase at a time and reports its outcome to a PaymentListener, with
 * store-specific work left to subclasses. The public buy stores the requested ids and listener,
 * observes purchaseResultLiveData and then calls the abstract buy. When a result arrives,
 * onPurchaseResult maps it to a listener callback. If a completed result doesn't name the
 * requested item, it clears the matching purchase list, observes it, and calls requestPurchases.
 * All LiveData sit in the companion object, so every handler instance shares them.
 */
package tv.vhx.inapp

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference
import tv.vhx.util.download.observeOnce

@Suppress("unused")
abstract class SubscriptionHandler(val targetActivityRef: WeakReference<FragmentActivity>) {
    /**
     * Only Completed carries a value, so Canceled and Failed differ just by type.
     */
    sealed class RequestResult<T> {
        class Completed<T>(val value: T) : RequestResult<T>()
        class Canceled<T>(): RequestResult<T>()
        class Failed<T>(): RequestResult<T>()
    }

    /**
     * Read once at construction and kept as a plain reference, so it is null only if the activity
     * was already gone then.
     */
    val lifecycleOwner: LifecycleOwner? = targetActivityRef.get()

    private var currentSubscriptionId: String? = null
    private var currentInAppId: String? = null
    /**
     * While this is non-null a purchase is pending, and any further buy call is canceled at once.
     */
    private var currentPaymentListener: PaymentListener? = null

    /**
     * These lists are shared, so clearing them affects every handler instance and observer.
     */
    open fun clearPurchases() {
        subscriptionPurchasesLiveData.value = null
        inAppPurchasesLiveData.value = null
    }

    open fun onDestroy() {}

    abstract fun onResume()

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    abstract fun requestInApps(inAppIds: List<String>)

    /**
     * Starts the store purchase flow for the given item.
     */
    protected abstract fun buy(targetActivity: Activity, itemId: String)

    abstract fun acknowledgePurchase(purchaseData: PurchaseData)

    /**
     * Refreshes the purchase lists observed through the purchase live data.
     */
    open fun requestPurchases() {}

    /**
     * If the activity is no longer reachable, nothing happens and the listener is never called.
     */
    fun buy(subscriptionId: String?, inAppId: String?, paymentListener: PaymentListener) {
        // A second call during a pending purchase, or one with both ids null, ends with
        // paymentCanceled.
        if (currentPaymentListener == null && (subscriptionId != null || inAppId != null)) {
            targetActivityRef.get()?.apply {
                currentSubscriptionId = subscriptionId
                currentInAppId = inAppId
                currentPaymentListener = paymentListener

                observeNextPurchaseResult(this, onPurchaseResult)

                // The subscription id takes precedence: buy("sub", "app", l) starts the store flow
                // for "sub".
                buy(this, subscriptionId ?: inAppId ?: return)
            }
        } else {
            paymentListener.paymentCanceled()
        }
    }

    /**
     * After any outcome the shared result is posted back to null, and the listener is cleared so a
     * new purchase can start.
     */
    private val onPurchaseResult = { buyResult: RequestResult<PurchaseData?> ->
        when (buyResult) {
            is RequestResult.Completed -> {
                // A product id survives only if it equals a requested id. A result for "other"
                // when "sub" was asked, or a null value, yields null.
                val productId = buyResult.value?.productId?.takeIf { it == currentSubscriptionId || it == currentInAppId }

                when {
                    productId != null -> {
                        // The purchased item is the requested one, so the payment is done.
                        currentPaymentListener?.paymentSuccessful(buyResult.value)
                        currentPaymentListener = null
                    }
                    else -> {
                        // LiveData values are set directly below, which Android requires to happen
                        // on the main thread.
                        Handler(Looper.getMainLooper()).post {
                            lifecycleOwner?.apply {
                                // The result doesn't name the requested item, so reload the purchases
                                // and look for the item there.
                                val onUpdatedPurchases = { sku: String? ->
                                    { result: RequestResult<List<PurchaseData>> ->
                                        val purchaseData = (result as? RequestResult.Completed)?.value?.firstOrNull { it.productId == sku }

                                        // The listener is checked again because it may already
                                        // have been cleared by another result path.
                                        if (purchaseData != null && currentPaymentListener != null) {
                                            currentPaymentListener?.paymentSuccessful(purchaseData)
                                        } else {
                                            currentPaymentListener?.paymentFailed()
                                        }

                                        currentPaymentListener = null
                                    }
                                }

                                // Uses the same subscription-first precedence as buy. If neither
                                // id is set, no observer is attached.
                                if (currentSubscriptionId != null) {
                                    // clear current purchases, as they are out of date..
                                    subscriptionPurchasesLiveData.value = null

                                    observeSubscriptionPurchasesOnce(
                                        this,
                                        onUpdatedPurchases(currentSubscriptionId)
                                    )
                                } else if (currentInAppId != null) {
                                    // clear current purchases, as they are out of date..
                                    inAppPurchasesLiveData.value = null

                                    observeInAppPurchasesOnce(
                                        this,
                                        onUpdatedPurchases(currentInAppId)
                                    )
                                }

                                // The default implementation does nothing, so the observer above
                                // only fires once a subclass fills the cleared list.
                                requestPurchases()
                            }
                        }
                    }
                }
            }
            is RequestResult.Failed -> {
                // Failed and Canceled both end the purchase and release the listener.
                currentPaymentListener?.paymentFailed()
                currentPaymentListener = null
            }
            is RequestResult.Canceled -> {
                currentPaymentListener?.paymentCanceled()
                currentPaymentListener = null
            }
        }

        purchaseResultLiveData.postValue(null)
    }

    /**
     * Static, so results set by one handler reach observers registered through any instance.
     */
    companion object {
        internal val inAppsLiveData = MutableLiveData<RequestResult<List<Subscription>>>()
        internal val subscriptionsLiveData = MutableLiveData<RequestResult<List<Subscription>>>()
        internal val subscriptionPurchasesLiveData = MutableLiveData<RequestResult<List<PurchaseData>>>()
        internal val inAppPurchasesLiveData = MutableLiveData<RequestResult<List<PurchaseData>>>()
        /**
         * Null between purchases, since onPurchaseResult resets it after each handled result.
         */
        internal val purchaseResultLiveData = MutableLiveData<RequestResult<PurchaseData?>>()

        /**
         * Each helper attaches a block through observeOnce on one shared LiveData, tied to the
         * given lifecycle owner.
         */
        fun observeInAppsOnce(lifecycleOwner: LifecycleOwner, block: (RequestResult<List<Subscription>>) -> Unit) {
            inAppsLiveData.observeOnce(lifecycleOwner, block)
        }

        fun observeSubscriptionsOnce(lifecycleOwner: LifecycleOwner, block: (RequestResult<List<Subscription>>) -> Unit) {
            subscriptionsLiveData.observeOnce(lifecycleOwner, block)
        }

        fun observeSubscriptionPurchasesOnce(lifecycleOwner: LifecycleOwner, block: (RequestResult<List<PurchaseData>>) -> Unit) {
            subscriptionPurchasesLiveData.observeOnce(lifecycleOwner, block)
        }

        fun observeInAppPurchasesOnce(lifecycleOwner: LifecycleOwner, block: (RequestResult<List<PurchaseData>>) -> Unit) {
            inAppPurchasesLiveData.observeOnce(lifecycleOwner, block)
        }

        fun observeNextPurchaseResult(lifecycleOwner: LifecycleOwner, block: (RequestResult<PurchaseData?>) -> Unit) {
            purchaseResultLiveData.observeOnce(lifecycleOwner, block)
        }
    }
}
