/*
 * Connects the Amazon in-app purchasing service to the shared SubscriptionHandler live data.
 * Handler methods only start asynchronous PurchasingService requests, and every answer comes back
 * through the one listener in the companion object. That listener sorts products and receipts and
 * posts them to live data it reaches without any handler instance. Monthly and yearly subscription
 * skus go to subscriptionsLiveData; other skus go to inAppsLiveData and the shared inAppsCache.
 */
package tv.vhx.inapp

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserDataResponse
import java.lang.ref.WeakReference
import java.util.Date
import tv.vhx.util.Branded

class AmazonSubscriptionHandler(targetActivity: FragmentActivity) : SubscriptionHandler(WeakReference(targetActivity)) {

    override fun requestPurchases() {
        // Passing true asks Amazon for the whole receipt history instead of only changes since the
        // last call; results arrive in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(true)
    }

    override fun acknowledgePurchase(purchaseData: PurchaseData) {
        // Reports the receipt named by purchaseToken as fulfilled; no reply to this call is
        // observed here.
        PurchasingService.notifyFulfillment(purchaseData.purchaseToken, FulfillmentResult.FULFILLED)
    }

    override fun requestInApps(inAppIds: List<String>) {
        // The synchronous reset clears the old result before a new request, so this call must run
        // on the main thread. An empty id list is answered at once with an empty Completed list.
        inAppsLiveData.value = null
        if (inAppIds.isEmpty()) {
            inAppsLiveData.postValue(RequestResult.Completed(listOf()))
            return
        }
        // The answer arrives in onProductDataResponse, which posts to inAppsLiveData only when no
        // monthly or yearly sku comes back.
        PurchasingService.getProductData(inAppIds.toMutableSet())
    }

    override fun buy(targetActivity: Activity, itemId: String) {
        // Only an exception thrown by purchase is reported from here; every other outcome arrives
        // in onPurchaseResponse.
        Thread(Runnable {
            try {
                PurchasingService.purchase(itemId)
            }
            catch (e: Exception) {
                purchaseResultLiveData.postValue(RequestResult.Failed())
            }
        }).start()
    }

    override fun onResume() {
        // Order here: the user-data answer is ignored by the listener, purchase live data is set
        // to null as a pending state, and then receipts and subscription product data are fetched
        // again.
        PurchasingService.getUserData()
        inAppPurchasesLiveData.postValue(null)
        subscriptionPurchasesLiveData.postValue(null)
        requestPurchases()
        if (Branded.subscriptionIds.isNotEmpty()) {
            PurchasingService.getProductData(Branded.subscriptionIds)
        }
    }

    companion object {

        @JvmField
        val inAppsCache = mutableListOf<Subscription>()

        /**
         * Built on first access and shared by every handler instance.
         */
        val amazonPurchasingListener by lazy {
            object : PurchasingListener {
                override fun onUserDataResponse(userDataResponse: UserDataResponse?) {
                    // not needed
                }

                override fun onProductDataResponse(productDataResponse: ProductDataResponse?) {
                    // get all of the available subscription data
                    var inAppData: MutableList<Subscription> = mutableListOf()
                    var subscriptionData: MutableList<Subscription> = mutableListOf()
                    // A null response becomes an empty map, so it ends in the final else branch
                    // below.
                    val productEnumerationData = productDataResponse?.productData ?: mapOf()
                    for (product: Product in productEnumerationData.values) {
                        // for Amazon let's put monthly and yearly subscriptions on
                        // the subscriptionsLiveData list and consumables on the inAppsLiveData
                        when (product.sku) {
                            // A sku equal to the monthly or yearly id records its price and goes
                            // to the subscription list; any other sku counts as an in-app product.
                            Branded.monthlySubscriptionId -> {
                                monthlyPrice = product.price
                                subscriptionData.add(Subscription(product.sku, product.price, product.title, product.description, null, -1))
                            }
                            Branded.yearlySubscriptionId -> {
                                yearlyPrice = product.price
                                subscriptionData.add(Subscription(product.sku, product.price, product.title, product.description, null, -1))
                            }
                            else -> inAppData.add(Subscription(product.sku, product.price, product.title, product.description, null, -1))
                        }
                    }
                    inAppsCache.addAll(inAppData)
                    // If both a monthly sku and one consumable come back, only a one-element
                    // subscription list is posted; the consumable reaches inAppsCache but not
                    // inAppsLiveData.
                    if (subscriptionData.isNotEmpty()) {
                        subscriptionsLiveData.postValue(RequestResult.Completed(subscriptionData))
                    }
                    else if (inAppData.isNotEmpty()) {
                        inAppsLiveData.postValue(RequestResult.Completed(inAppData))
                    }
                    else {
                        inAppsLiveData.postValue(RequestResult.Completed(listOf()))
                        subscriptionsLiveData.postValue(RequestResult.Failed())
                    }
                }

                override fun onPurchaseUpdatesResponse(purchaseUpdatesResponse: PurchaseUpdatesResponse?) {
                    // A null response or missing userData posts nothing, so the live data stays at
                    // the null set in onResume.
                    if (purchaseUpdatesResponse == null) {
                        return
                    }
                    val userData = purchaseUpdatesResponse.userData

                    if (userData != null) {

                        // find all the SUBS from the receipts list for Amazon
                        val subscriptionPurchases: List<PurchaseData>? = purchaseUpdatesResponse.receipts
                                ?.filter { it.productType == ProductType.SUBSCRIPTION && it.cancelDate?.before(Date()) != true }
                                ?.sortedByDescending { it.purchaseDate }
                                ?.map { it.toPurchaseData(userData) }

                        // The filter above keeps subscriptions with no cancel date or one not yet
                        // passed: a cancel date of yesterday is dropped, one of next week is kept.
                        // Failed is posted only when the receipts list itself is null.
                        if (subscriptionPurchases == null) {
                            subscriptionPurchasesLiveData.postValue(RequestResult.Failed())
                        }
                        else {
                            subscriptionPurchasesLiveData.postValue(RequestResult.Completed(subscriptionPurchases))
                        }

                        // find all the CONSUMABLE receipts for Amazon
                        val inAppPurchases: List<PurchaseData>? = purchaseUpdatesResponse.receipts  // not a mistake, we're calling them inapps but they are consumable in Amazon
                                ?.filter { it.productType == ProductType.CONSUMABLE }
                                ?.sortedByDescending { it.purchaseDate }
                                ?.map { it.toPurchaseData(userData) }

                        // Consumables are not filtered by cancel date, unlike subscriptions; they
                        // are also listed newest first.
                        if (inAppPurchases == null) {
                            inAppPurchasesLiveData.postValue(RequestResult.Failed())
                        }
                        else {
                            inAppPurchasesLiveData.postValue(RequestResult.Completed(inAppPurchases))
                        }
                    }
                }

                override fun onPurchaseResponse(purchaseResponse: PurchaseResponse?) {
                    var succeeded = false
                    val requestStatus = purchaseResponse?.requestStatus

                    // ALREADY_PURCHASED also counts as success.
                    if (requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL || requestStatus == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
                        succeeded = true
                    }

                    val userData = purchaseResponse?.userData
                    val receipt = purchaseResponse?.receipt
                    var purchaseData: PurchaseData? = null
                    if (userData != null && receipt != null) {
                        purchaseData = receipt.toPurchaseData(userData)
                    }

                    if (succeeded) {
                        // Completed may carry null when the response lacks userData or a receipt.
                        purchaseResultLiveData.postValue(RequestResult.Completed(purchaseData))
                    }
                    else {
                        purchaseResultLiveData.postValue(RequestResult.Failed())
                    }
                }
            }
        }

        /**
         * Stay null until a product response includes the matching monthly or yearly sku.
         */
        var monthlyPrice: String? = null
        var yearlyPrice: String? = null

        /**
         * Id of the most recently bought item, used by [lastInAppPrice] to look up its price.
         */
        var lastBuyId: String? = null
            set(value) {
                field = value
            }
            get() {
                return field
            }

        fun lastInAppPrice(): String? {
            // Gives null when lastBuyId is null or not cached; with repeated skus the first cached
            // entry wins.
            return inAppsCache.firstOrNull { it.id == lastBuyId }?.price
        }
    }
}
