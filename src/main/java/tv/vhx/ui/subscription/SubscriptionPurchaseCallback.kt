/*
 * Decides how the subscription flow continues once the store's existing subscription purchases for
 * a user are known. The instance is passed as a function value. On invoke it first asks the server
 * whether the user's email is already subscribed, then takes exactly one branch: sign in, finish a
 * matched purchase, offer restore, create a free account, or start a new store purchase. Each
 * branch continues through the owning step's navigation, dialogs or purchase calls, and the step
 * view is used only to hide loading and buttons.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.utils.SubscriptionStepPaymentManager
import tv.vhx.util.Branded

/**
 * Receives the existing purchases and continues the subscription purchase flow of this step.
 */
internal class SubscriptionPurchaseCallback(
    private val step: SubscriptionStep<*>,
    private val user: SubscriptionUser,
    private val stepView: AbstractStepView,
    private val subscriptionId: String?
) : (List<PurchaseData>?) -> Unit {

    override fun invoke(purchases: List<PurchaseData>?) {
        val purchasedItems = purchases.orEmpty()
        val hasPurchases = purchasedItems.isNotEmpty()
        // A second account may be set up from an existing store purchase only while a pending
        // purchase is stored or the sign-up-even-with-subscription preference is on.
        val allowExtraSignup = VHXApplication.preferences.pendingSubscriptionPurchaseData != null || VHXApplication.preferences.signUpEvenWithSubscription

        step.checkSubscriptionStatus(user.email) { subscriptionStatus ->
            when {
                // An active subscriber goes to SIGN IN with automatic sign-in, which presses its
                // continue button as soon as that view is built.
                subscriptionStatus == SubscriptionManager.SubscriptionStatusResult.ACTIVE -> {
                    step.goNext(SubscriptionStep.SignIn(step.subscriptionManager, step, true))
                    stepView.hideLoading()
                }

                hasPurchases && allowExtraSignup -> {
                    // Prefers the purchase for the chosen plan, else the first one; with purchases
                    // A and B and subscriptionId B, B is used.
                    val purchaseData = purchasedItems.firstOrNull { purchase ->
                        purchase.productId == subscriptionId
                    } ?: purchasedItems.firstOrNull()

                    purchaseData?.let { safePurchaseData ->
                        step.goNext(SubscriptionStep.FinishSubscription(step.subscriptionManager, step, user, safePurchaseData))
                    }
                }

                hasPurchases -> {
                    // Existing purchases were found
                    // Redirect to the restore purchases flow
                    step.promptRedirectToRestore()
                    stepView.hideLoading()
                }

                Branded.isFree -> {
                    step.subscriptionManager.createFreeAccount(user) { result ->
                        step.onPurchaseFinished(result)
                    }
                }

                VHXApplication.wasInstalledFromAmazon -> {
                    // On Amazon installs the Amazon parent id is bought instead of the chosen
                    // plan. Without that id this branch does nothing, because a when runs only its
                    // first matching branch.
                    Branded.amazonParentSubscriptionId?.let { subscriptionId ->
                        AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_STARTED)
                        stepView.hideLoading()
                        stepView.hideActionButtons()
                        step.tvSubscriptionFragment?.hideActionsContainer()
                        SubscriptionStepPaymentManager(step).buy(subscriptionId) { data ->
                            step.goNext(SubscriptionStep.FinishSubscription(step.subscriptionManager, step, user, data))
                        }
                    }
                }

                subscriptionId != null -> {
                    AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_STARTED)
                    SubscriptionStepPaymentManager(step).buy(subscriptionId) { data ->
                        step.goNext(SubscriptionStep.FinishSubscription(step.subscriptionManager, step, user, data))
                    }
                }

                // With no purchases, not free, not Amazon and no plan chosen, a free account is
                // created.
                else -> step.subscriptionManager.createFreeAccount(user) { result -> step.onPurchaseFinished(result) }
            }
        }
    }
}
