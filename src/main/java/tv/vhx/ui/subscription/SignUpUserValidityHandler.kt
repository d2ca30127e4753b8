/*
 * Continues sign-up once the user's details are valid, choosing among three paths: an in-app
 * purchase when the step has an inAppId, a free account when the brand is free, and otherwise the
 * step's own subscription purchase. The paid paths send SIGN_UP_STARTED with the product id first;
 * the free path sends no event.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.util.Branded

internal class SignUpUserValidityHandler(
    private val signUp: SubscriptionStep.SignUp,
    private val stepView: AbstractStepView
) : (SubscriptionUser) -> Unit {

    override fun invoke(user: SubscriptionUser) {
        if (signUp.inAppId != null) {
            AnalyticsClient.sendEvent(PlatformEventType.SIGN_UP_STARTED, productId = signUp.productId)
            // SignUpPurchaseHandler moves on to finishing the subscription once the purchase data
            // arrives.
            signUp.startInAppPurchase(
                signUp.inAppId,
                signUp.productId,
                SignUpPurchaseHandler(signUp, user)
            )
        } else {
            if (Branded.isFree) {
                // Create a free account for the user.
                signUp.subscriptionManager.createFreeAccount(
                    user,
                    SignUpFreeAccountResultHandler(signUp)
                )
            } else {
                AnalyticsClient.sendEvent(
                    PlatformEventType.SIGN_UP_STARTED,
                    productId = signUp.productId
                )
                signUp.subscriptionPurchase(stepView, user, signUp.subscriptionId)
            }
        }
    }
}
