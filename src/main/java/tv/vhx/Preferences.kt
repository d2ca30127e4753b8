package tv.vhx

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.authentication.User
import tv.vhx.api.models.subscription.Customer
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

/**
 * The app's settings and session state, kept in SharedPreferences. Objects are stored as JSON.
 */
class Preferences(context: Context) {

    companion object {
        const val DEFAULT_BASE_URL = "https://api.streaming.example"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("vhx_preferences", Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun string(key: String): String? = prefs.getString(key, null)

    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    private fun <T> json(key: String, type: Class<T>): T? = string(key)?.let { gson.fromJson(it, type) }

    private fun putJson(key: String, value: Any?) = put(key, value?.let { gson.toJson(it) })

    var baseUrl: String
        get() = string("base_url") ?: DEFAULT_BASE_URL
        set(value) = put("base_url", value)

    var privateOAuthToken: OAuthToken?
        get() = json("oauth_token", OAuthToken::class.java)
        set(value) = putJson("oauth_token", value)

    val isLoggedIn: Boolean
        get() = privateOAuthToken?.accessToken != null

    var userId: String?
        get() = string("user_id")
        set(value) = put("user_id", value)

    var userName: String?
        get() = string("user_name")
        set(value) = put("user_name", value)

    var userEmail: String?
        get() = string("user_email")
        set(value) = put("user_email", value)

    var userDetails: User?
        get() = json("user_details", User::class.java)
        set(value) = putJson("user_details", value)

    var pendingUserId: String?
        get() = string("pending_user_id")
        set(value) = put("pending_user_id", value)

    /** The status URL of the magic link being waited for. */
    var statusUrl: String?
        get() = string("status_url")
        set(value) = put("status_url", value)

    var customer: Customer?
        get() = json("customer", Customer::class.java)
        set(value) = putJson("customer", value)

    /** The e-mail last typed into a sign-in or sign-up form. */
    var subscriptionEmail: String?
        get() = string("subscription_email")
        set(value) = put("subscription_email", value)

    /** The name last typed into the sign-up form. */
    var subscriptionName: String?
        get() = string("subscription_name")
        set(value) = put("subscription_name", value)

    /** The serialized step the subscription gate was left at. */
    var subscriptionStep: String?
        get() = string("subscription_step")
        set(value) = put("subscription_step", value)

    /** A store purchase not yet linked to an account, with the user and product it was made for. */
    var pendingSubscriptionPurchaseData: PurchaseData?
        get() = json("pending_purchase_data", PurchaseData::class.java)
        set(value) = putJson("pending_purchase_data", value)

    var pendingSubscriptionUser: SubscriptionUser?
        get() = json("pending_subscription_user", SubscriptionUser::class.java)
        set(value) = putJson("pending_subscription_user", value)

    var pendingProductId: Long?
        get() = if (prefs.contains("pending_product_id")) prefs.getLong("pending_product_id", 0) else null
        set(value) = prefs.edit().apply { if (value == null) remove("pending_product_id") else putLong("pending_product_id", value) }.apply()

    /** Test override: a purchase result name that the purchase call answers with instead. */
    var failSubscription: String?
        get() = string("fail_subscription")
        set(value) = put("fail_subscription", value)

    /** Lets a user who already has a store subscription sign up again. */
    var signUpEvenWithSubscription: Boolean
        get() = prefs.getBoolean("sign_up_even_with_subscription", false)
        set(value) = prefs.edit().putBoolean("sign_up_even_with_subscription", value).apply()

    var isBrowsingEnabled: Boolean
        get() = prefs.getBoolean("browsing_enabled", false)
        set(value) = prefs.edit().putBoolean("browsing_enabled", value).apply()

    var marketingOptInDefault: Boolean
        get() = prefs.getBoolean("marketing_opt_in_default", false)
        set(value) = prefs.edit().putBoolean("marketing_opt_in_default", value).apply()

    /** The theme the user picked; clearing it goes back to the brand's theme. */
    fun clearTheme() = prefs.edit().remove("theme").apply()

    private var purchaseAccess: Map<Long, Boolean>
        get() = string("purchase_access")?.let { gson.fromJson<Map<Long, Boolean>>(it, object : TypeToken<Map<Long, Boolean>>() {}.type) } ?: emptyMap()
        set(value) = putJson("purchase_access", value)

    fun getPurchaseAccess(purchaseId: Long): Boolean = purchaseAccess[purchaseId] ?: false

    fun setPurchaseAccess(purchaseId: Long, hasAccess: Boolean) {
        purchaseAccess = purchaseAccess + (purchaseId to hasAccess)
    }

    fun hasPurchases(): Boolean = purchasesCount() > 0

    fun purchasesCount(): Int = purchaseAccess.count { it.value }

    /** Forgets the purchases whose access has ended. */
    fun deleteExpiredPurchases() {
        purchaseAccess = purchaseAccess.filterValues { it }
    }
}
