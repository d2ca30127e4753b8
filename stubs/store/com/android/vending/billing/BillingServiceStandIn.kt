// Stand-in for the Play Store's billing service (the app binds to it by the intent action
// com.android.vending.billing.InAppBillingService.BIND): the store's catalogue is what its owner
// offers, nothing is owned at first, and a purchase is made only when its owner completes the
// store's purchase screen (completePurchase); the activity then receives the store's result.
package com.android.vending.billing

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

class BillingServiceStandIn(private val context: Context) : IInAppBillingService.Stub() {
    private val catalogue = mutableMapOf<String, Pair<String, JSONObject>>()
    private val owned = mutableMapOf<String, JSONObject>()
    private val payloads = mutableMapOf<String, String>()

    /** Puts a product on sale: type "subs" or "inapp", price and title as the store shows them. */
    fun offer(type: String, sku: String, price: String, title: String, freeTrialPeriod: String? = null) {
        catalogue[sku] = type to JSONObject().put("productId", sku).put("price", price).put("title", "$title (${context.packageName})")
                .put("description", title).put("price_currency_code", "USD").apply { freeTrialPeriod?.let { put("freeTrialPeriod", it) } }
    }

    /** The user confirms the purchase screen of [sku] that getBuyIntent opened. */
    fun completePurchase(sku: String) {
        val (type, _) = catalogue[sku] ?: throw IllegalArgumentException("not on sale: $sku")
        val payload = payloads.remove(sku) ?: throw IllegalStateException("no purchase screen open for $sku")
        // Unlike real store purchase data, there is no orderId, purchaseState or signature.
        owned[sku] = JSONObject().put("packageName", context.packageName).put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                .put("developerPayload", payload).put("purchaseToken", "token-$sku-${owned.size}")
                .apply { if (type == "subs") put("autoRenewing", true) }
    }

    override fun getSkuDetails(apiVersion: Int, packageName: String, type: String, skusBundle: Bundle): Bundle {
        val skus = skusBundle.getStringArrayList("ITEM_ID_LIST").orEmpty()
        val details = skus.mapNotNull { catalogue[it]?.takeIf { (t, _) -> t == type }?.second?.toString() }
        return Bundle().apply {
            putInt("RESPONSE_CODE", 0)
            putStringArrayList("DETAILS_LIST", ArrayList(details))
        }
    }

    override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String): Bundle {
        val refusal = when {
            catalogue[sku]?.first != type -> 4 // item unavailable
            owned.containsKey(sku) -> 7 // item already owned
            else -> null
        }
        if (refusal != null) return Bundle().apply { putInt("RESPONSE_CODE", refusal) }
        payloads[sku] = developerPayload
        val screen = PendingIntent.getActivity(context, 0, Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"),
                PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply {
            putInt("RESPONSE_CODE", 0)
            putParcelable("BUY_INTENT", screen)
        }
    }

    override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?): Bundle = Bundle().apply {
        putInt("RESPONSE_CODE", 0)
        // The real service also returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST;
        // continuationToken is ignored here.
        putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(owned.values.filter { catalogue[it.getString("productId")]?.first == type }.map { it.toString() }))
    }

    override fun consumePurchase(apiVersion: Int, packageName: String, purchaseToken: String): Int {
        // 0: consumed; 8: the store holds no purchase with this token
        return if (owned.values.removeAll { it.getString("purchaseToken") == purchaseToken }) 0 else 8
    }
}
