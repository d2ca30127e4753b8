/*
 * Converts an Amazon IAP receipt plus its user data into the shared PurchaseData model.
 */
package tv.vhx.inapp

import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData

import tv.vhx.util.Branded

/**
 * Subscriptions get autoRenewing true unless canceled; other product types get null, so
 * isSubscription is false for them.
 */
fun Receipt.toPurchaseData(userData: UserData): PurchaseData {
    return PurchaseData(
        packageName = Branded.appId,
        productId = this.sku,
        purchaseTime = this.purchaseDate.time,
        purchaseToken = this.receiptId,
        autoRenewing = if (this.productType == ProductType.SUBSCRIPTION) !this.isCanceled else null,
        amazonUserId = userData.userId,
        amazonMarketPlace = userData.marketplace
    )
}
