/*
 * Models a pay-per-view title, and the answer to an access check: whether the user has access, and
 * which store SKUs buy or rent the title.
 */
package tv.vhx.api.models.purchase

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item

/**
 * A pay-per-view (TVOD) title that can be bought or rented.
 */
class Purchase(override val id: Long,
               override val name: String?,
               override val description: String?,
               override val thumbnail: Thumbnail?,
               @SerializedName("trailer_id") val trailerId: Long?,
               @SerializedName("rental_access_period_in_days") val rentalAccessPeriodInDays: Long) : Item()

/**
 * hasAccess is a nullable Boolean, so a missing key is neither true nor false.
 */
class PurchaseAccessResponse(@SerializedName("has_access") val hasAccess: Boolean?,
                             @SerializedName("purchase_skus") val purchaseSkus: PurchaseSkus?) {

    class PurchaseSkus(@SerializedName("purchase_sku") val purchaseSku: String?,
                       @SerializedName("rental_sku") val rentalSku: String?)
}
