/*
 * Stores a newly obtained OAuth token in preferences, copies the token's user details when
 * present, and sends an authentication analytics event.
 */
package tv.vhx.ui.subscription

import io.reactivex.functions.Consumer

import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.models.authentication.OAuthToken

internal object ActivationTokenConsumer : Consumer<OAuthToken> {

    override fun accept(oAuthToken: OAuthToken) {
        VHXApplication.preferences.privateOAuthToken = oAuthToken
        // With no user on the token, previously stored email, name and id are left untouched.
        oAuthToken.user?.let {
            VHXApplication.preferences.userEmail = it.email
            VHXApplication.preferences.userName = it.name
            VHXApplication.preferences.userId = "${it.id}"
        }
        AnalyticsClient.sendEvent(PlatformEventType.AUTHENTICATION)
    }
}
