/*
 * Holds an email, an optional password and the client id and secret, which serialize under
 * snake_case keys.
 */
package tv.vhx.api.models.subscription

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.JSONModel

data class SubscriptionAuthentication(
    val email: String,
    val password: String? = null,
    @SerializedName("client_id")
    val clientId: String,

    @SerializedName("client_secret")
    val clientSecret: String

): JSONModel()
