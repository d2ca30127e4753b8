// Stand-in for Amazon's in-app purchasing SDK (not served): without the Amazon Appstore on the
// device there is no store, so every request is answered by the registered listener on the main
// thread as such a device would: no user data, an empty catalogue, no receipts, no purchase.
package com.amazon.device.iap

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserDataResponse

object PurchasingService {
    private var listener: PurchasingListener? = null
    private val handler = Handler(Looper.getMainLooper())

    fun registerListener(context: Context, purchasingListener: PurchasingListener) {
        listener = purchasingListener
    }

    private fun answer(block: PurchasingListener.() -> Unit) {
        listener?.let { handler.post { it.block() } }
    }

    fun getUserData() = answer { onUserDataResponse(UserDataResponse()) }

    fun getPurchaseUpdates(reset: Boolean) = answer { onPurchaseUpdatesResponse(PurchaseUpdatesResponse(null, null)) }

    fun getProductData(skus: Set<String>) = answer { onProductDataResponse(ProductDataResponse(emptyMap())) }

    fun purchase(sku: String) = answer { onPurchaseResponse(PurchaseResponse(PurchaseResponse.RequestStatus.NOT_SUPPORTED, null, null)) }

    /**
     * Does nothing here; the real service reports the fulfillment to the Amazon Appstore.
     */
    fun notifyFulfillment(receiptId: String, fulfillmentResult: FulfillmentResult) {}
}

interface PurchasingListener {
    fun onUserDataResponse(userDataResponse: UserDataResponse?)
    fun onProductDataResponse(productDataResponse: ProductDataResponse?)
    fun onPurchaseUpdatesResponse(purchaseUpdatesResponse: PurchaseUpdatesResponse?)
    fun onPurchaseResponse(purchaseResponse: PurchaseResponse?)
}
