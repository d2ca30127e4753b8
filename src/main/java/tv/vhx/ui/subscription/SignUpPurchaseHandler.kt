/*
 * Once the in-app purchase returns its data, advances sign-up to a FinishSubscription step
 * carrying the validated user, that purchase data and the sign-up step's product id.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

internal class SignUpPurchaseHandler(
    private val signUp: SubscriptionStep.SignUp,
    private val user: SubscriptionUser
) : (PurchaseData) -> Unit {

    override fun invoke(purchaseData: PurchaseData) {
        signUp.goNext(
            SubscriptionStep.FinishSubscription(
                signUp.subscriptionManager,
                signUp,
                user,
                purchaseData,
                signUp.productId
            )
        )
    }
}
