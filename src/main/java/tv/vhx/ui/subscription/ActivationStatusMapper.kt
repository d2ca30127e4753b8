/*
 * Turns a received OAuth token into the TV sign-in step's subscriber check; the token itself is
 * not passed on.
 */
package tv.vhx.ui.subscription

import io.reactivex.SingleSource

import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.subscription.SubscriptionManager

internal class ActivationStatusMapper(
        /** reference to the [SubscriptionStep.TvSignIn] instance that handle this callback. */
        private val tvSignIn: SubscriptionStep.TvSignIn
) : io.reactivex.functions.Function<OAuthToken, SingleSource<out SubscriptionManager.SubscriptionStatusResult>> {

    override fun apply(oAuthToken: OAuthToken): SingleSource<out SubscriptionManager.SubscriptionStatusResult> {
        // Loading is posted through the view rather than shown directly, and nothing is shown when
        // the view is null.
        tvSignIn.view?.post(ActivationLoadingRunnable(tvSignIn))
        return tvSignIn.subscriptionManager.isSubscriber()
    }
}
