// Stand-in for the model classes of Amazon's in-app purchasing SDK (not served): the members
// that AmazonSubscriptionHandler and PurchaseDataKt read.
package com.amazon.device.iap.model

import java.util.Date

enum class ProductType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

enum class FulfillmentResult { FULFILLED, UNAVAILABLE }

class UserData(val userId: String, val marketplace: String)

class Product(val sku: String, val price: String, val title: String, val description: String)

class Receipt(val receiptId: String, val sku: String, val productType: ProductType, val purchaseDate: Date, val cancelDate: Date?) {
    val isCanceled get() = cancelDate != null
}

/**
 * Empty here; the SDK's class carries request status and user data.
 */
class UserDataResponse

class ProductDataResponse(val productData: Map<String, Product>)

class PurchaseUpdatesResponse(val userData: UserData?, val receipts: List<Receipt>?)

class PurchaseResponse(val requestStatus: RequestStatus, val userData: UserData?, val receipt: Receipt?) {
    enum class RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }
}
