/*
 * Holds the JSON bodies that describe a Google or Amazon billing, each store in a subscription
 * form and an in-app form. It also holds the customer answer with its OAuth token, a password
 * length rule, and a customer model that can check its subscriptions.
 */
package tv.vhx.api.models.subscription

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.JSONModel
import tv.vhx.api.models.authentication.OAuthToken

/**
 * The Google bodies require all three fields, while the Amazon ones require only receiptId.
 */
class GoogleSubscriptionBilling(@SerializedName("package_name") val packageName: String,
                                @SerializedName("product_id") val productId: String,
                                val token: String) : JSONModel()

class GoogleInAppBilling(@SerializedName("package_name") val packageName: String,
                         @SerializedName("product_id") val productId: String,
                         val token: String) : JSONModel()

class AmazonSubscriptionBilling(@SerializedName("user_id") val userId: String?,
                                val marketplace: String?,
                                @SerializedName("receipt_id") val receiptId: String) : JSONModel()

class AmazonInAppBilling(@SerializedName("user_id") val userId: String?,
                         val marketplace: String?,
                         @SerializedName("receipt_id") val receiptId: String) : JSONModel()

class CustomerWithOAuth(val id: Long?,
                        val name: String?,
                        val email: String?,
                        @SerializedName("oauth") val oAuthToken: OAuthToken?)

object Password {
    private const val MINIMUM_LENGTH = 6

    /**
     * Counts characters only: null or fewer than 6 fails, so "abcde" gives false and "abcdef"
     * gives true.
     */
    fun isValidPassword(password: CharSequence?): Boolean = password != null && password.length >= MINIMUM_LENGTH
}

/**
 * An account as the customers API returns it, with the products it is subscribed to.
 */
class Customer(val id: Long?,
               val name: String?,
               val email: String?,
               @SerializedName("subscribed_product_ids") val subscribedProductIds: List<Long>?) {

    /**
     * Comparing with true turns a null id list into false, so a customer without subscribed ids
     * has no subscription.
     */
    fun hasSubscriptionFor(productId: Long): Boolean = subscribedProductIds?.contains(productId) == true
}
