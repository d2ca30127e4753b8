package tv.vhx.api.models.authentication

import com.google.gson.annotations.SerializedName

class OAuthToken(@SerializedName("access_token") val accessToken: String?,
                 val user: User?)

class User(val id: String?, val email: String?, val name: String?)

/**
 * The answer to a sign-in: the user, and either a token or the status URL of a magic link.
 */
class AuthenticationResponse(val user: User,
                             @SerializedName("status_url") private val statusUrl: String? = null,
                             @SerializedName("oauth") private val oAuthToken: OAuthToken? = null) {

    /**
     * Null when the answer carries neither a status URL nor a token.
     */
    val result: Result?
        get() = when {
            // A status URL wins when the answer carries both.
            statusUrl != null -> Result.MagicLink(statusUrl)
            oAuthToken != null -> Result.Authenticated(oAuthToken)
            else -> null
        }

    sealed class Result {
        class MagicLink(val statusUrl: String) : Result()
        /**
         * The token itself may still lack an access token, so check accessToken before use.
         */
        class Authenticated(val oAuthToken: OAuthToken?) : Result()
    }
}
