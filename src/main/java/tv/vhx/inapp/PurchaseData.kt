/*
 * Models an in-app purchase whose fields Gson maps from JSON by serialized name, plus Amazon user
 * and marketplace ids that have no such mapping.
 */
package tv.vhx.inapp

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.JSONModel

data class PurchaseData(
    @SerializedName("packageName")
    var packageName: String = "",

    @SerializedName("productId")
    var productId: String = "",

    @SerializedName("purchaseTime")
    var purchaseTime: Long = 0,

    @SerializedName("paymentState")
    var paymentState: Int = 0,

    @SerializedName("developerPayload")
    var developerPayload: String = "",

    @SerializedName("purchaseToken")
    var purchaseToken: String = "",

    @SerializedName("autoRenewing")
    var autoRenewing: Boolean? = null,

    var amazonUserId: String?,
    var amazonMarketPlace: String?
) : JSONModel(), Comparable<PurchaseData> {

    /**
     * Only null means non-subscription; false still counts as a subscription.
     */
    val isSubscription: Boolean
        get() = autoRenewing != null

    override fun toString(): String {
        return "Id : $productId Purchase time: $purchaseTime Auto-renew: $autoRenewing"
    }

    /**
     * Example: a renewing purchase at time 100 sorts before a non-renewing one at time 500;
     * between two renewing ones, time 500 (key -500) comes before time 100 (key -100).
     */
    override fun compareTo(other: PurchaseData): Int {
        // Ordering puts auto-renewing purchases first, then newer ones.
        return compareValuesBy(this, other, { it.autoRenewing != true }, { -it.purchaseTime })
    }
}
