package tv.vhx

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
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

    /**
     * The preference key is the property name, so renaming a property loses its stored value and
     * must be matched in the keys listed in signOut.
     */
    private fun <T> pref(get: (String) -> T, put: SharedPreferences.Editor.(String, T) -> Unit) = object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T = get(property.name)

        // apply() writes to disk in the background; reads made right after already see the new
        // value.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = prefs.edit().apply { put(property.name, value) }.apply()
    }

    private fun string() = pref({ prefs.getString(it, null) }, { key, value: String? -> putString(key, value) })

    /**
     * A missing key reads as false.
     */
    private fun boolean() = pref({ prefs.getBoolean(it, false) }, { key, value: Boolean -> putBoolean(key, value) })

    /**
     * A missing key reads as null; writing null passes a null string, which SharedPreferences
     * treats as removing the key.
     */
    private fun <T> json(type: Class<T>) =
            pref({ key -> prefs.getString(key, null)?.let { gson.fromJson(it, type) } }, { key, value: T? -> putString(key, value?.let { gson.toJson(it) }) })

    /**
     * Falls back to DEFAULT_BASE_URL when nothing was stored.
     */
    var baseUrl: String
        get() = prefs.getString("baseUrl", null) ?: DEFAULT_BASE_URL
        set(value) = prefs.edit().putString("baseUrl", value).apply()

    var privateOAuthToken: OAuthToken? by json(OAuthToken::class.java)

    /**
     * Signed in means a stored token that carries an access token.
     */
    val isLoggedIn: Boolean
        get() = privateOAuthToken?.accessToken != null

    var userId: String? by string()
    var userName: String? by string()
    var userEmail: String? by string()
    var userDetails: User? by json(User::class.java)
    var pendingUserId: String? by string()

    /** The status URL of the magic link being waited for. */
    var statusUrl: String? by string()

    var customer: Customer? by json(Customer::class.java)

    /** The e-mail and the name last typed into a sign-in or sign-up form. */
    var subscriptionEmail: String? by string()
    var subscriptionName: String? by string()

    /** The serialized step the subscription gate was left at. */
    var subscriptionStep: String? by string()

    /** A store purchase not yet linked to an account, with the user and product it was made for. */
    var pendingSubscriptionPurchaseData: PurchaseData? by json(PurchaseData::class.java)
    var pendingSubscriptionUser: SubscriptionUser? by json(SubscriptionUser::class.java)
    /**
     * The boxed java.lang.Long class; Long::class.java would be the primitive long.
     */
    var pendingProductId: Long? by json(Long::class.javaObjectType)

    /** Test override: a purchase result name that the purchase call answers with instead. */
    var failSubscription: String? by string()

    /** Lets a user who already has a store subscription sign up again. */
    var signUpEvenWithSubscription: Boolean by boolean()

    var isBrowsingEnabled: Boolean by boolean()

    var marketingOptInDefault: Boolean by boolean()

    /** Forgets the signed-in user and their session. */
    fun signOut() = prefs.edit().apply {
        // Keys are property names. Anything not listed, such as purchaseAccess, the pending
        // purchase data, the subscription e-mail and baseUrl, survives sign-out.
        listOf("privateOAuthToken", "userId", "userName", "userEmail", "userDetails", "pendingUserId", "statusUrl", "customer",
                "subscriptionStep", "isBrowsingEnabled").forEach { remove(it) }
    }.apply()

    /** The theme the user picked; clearing it goes back to the brand's theme. */
    fun clearTheme() = prefs.edit().remove("theme").apply()

    /**
     * One JSON object under one key; Gson writes the Long keys as strings and reads them back as
     * Long through the TypeToken. Every get parses it, every set rewrites all of it.
     */
    private var purchaseAccess: Map<Long, Boolean>
        get() = prefs.getString("purchaseAccess", null)?.let { gson.fromJson<Map<Long, Boolean>>(it, object : TypeToken<Map<Long, Boolean>>() {}.type) } ?: emptyMap()
        set(value) = prefs.edit().putString("purchaseAccess", gson.toJson(value)).apply()

    /**
     * An id never stored reads as no access.
     */
    fun getPurchaseAccess(purchaseId: Long): Boolean = purchaseAccess[purchaseId] ?: false

    fun setPurchaseAccess(purchaseId: Long, hasAccess: Boolean) {
        // Builds a new map and writes the whole JSON back; an id already present is overwritten.
        purchaseAccess = purchaseAccess + (purchaseId to hasAccess)
    }

    fun hasPurchases(): Boolean = purchasesCount() > 0

    /**
     * Counts only ids stored with access true; {1: true, 2: false} gives 1.
     */
    fun purchasesCount(): Int = purchaseAccess.count { it.value }

    /** Forgets the purchases whose access has ended. */
    fun deleteExpiredPurchases() {
        // Keeps only entries with access true; {1: true, 2: false} becomes {1: true}.
        purchaseAccess = purchaseAccess.filterValues { it }
    }
}
