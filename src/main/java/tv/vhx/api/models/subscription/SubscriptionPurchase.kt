/*
 * Builds request bodies for three subscription flows from a SubscriptionUser, a billing model or
 * both. Each factory sets only the fields its flow needs and leaves the rest null.
 */
package tv.vhx.api.models.subscription

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.JSONModel

data class SubscriptionPurchase(
    @SerializedName("product")
    var productURI: String? = null,

    val name: String? = null,

    val email: String? = null,

    val password: String? = null,

    val billing: JSONModel? = null,

    val plan: String? = null,

    @SerializedName("marketing_opt_in")
    val marketingOptIn: Boolean? = null
): JSONModel() {

    companion object {
        /**
         * The plan is fixed to "free" and no billing is attached.
         */
        fun forFreeAccount(user: SubscriptionUser): SubscriptionPurchase {
            return SubscriptionPurchase(
                name = user.name,
                email = user.email,
                password = user.password,
                plan = "free",
                marketingOptIn = user.marketingOptIn
            )
        }

        /**
         * Only billing is set, and no user details are included.
         */
        fun forRestoring(billing: JSONModel): SubscriptionPurchase {
            return SubscriptionPurchase(
                billing = billing
            )
        }

        /**
         * Takes the same user fields as the free account, but billing is set in place of the plan,
         * which stays null.
         */
        fun forPurchasing(user: SubscriptionUser, billing: JSONModel): SubscriptionPurchase {
            return SubscriptionPurchase(
                name = user.name,
                email = user.email,
                password = user.password,
                billing = billing,
                marketingOptIn = user.marketingOptIn
            )
        }
    }
}
