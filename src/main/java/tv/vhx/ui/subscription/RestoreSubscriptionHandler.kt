/*
 * Turns the result of a purchase-history query into the next subscription step. Only the first
 * returned purchase is used. With no purchase, loading is hidden and a failure notice is shown: a
 * full-screen dialog on TV, a toast elsewhere. With a purchase, it is sent to the subscription
 * manager's restore. The restore outcome then moves the shared step to success, to finishing the
 * subscription or to sign-up, or it shows an error on the step's view.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.tv.home.TvFullScreenDialog
import tv.vhx.util.Device
import tv.vhx.util.ToastHelper

internal class RestoreSubscriptionHandler(
    private val step: SubscriptionStep<*>,
) : ((List<PurchaseData>?) -> Unit) {

    override fun invoke(purchases: List<PurchaseData>?) {
        // A null list and an empty list both give null here, so both take the failure branch
        // below.
        val purchaseData = purchases?.firstOrNull()

        if (purchaseData == null) {
            step.view?.hideLoading()
            // On TV the dialog appears only when the step has a fragment manager; if it is null,
            // nothing is shown beyond hiding the loading indicator.
            if (Device.type == Device.Type.TV) {
                step.tvFragmentManager?.let { fragmentManager ->
                    TvFullScreenDialog()
                        .setTitle(
                            if (VHXApplication.wasInstalledFromAmazon) {
                                R.string.subscription_restore_failed_message_error_amazon
                            } else {
                                R.string.subscription_restore_failed_message_error_google
                            }
                        )
                        .setupCancelButton(R.string.general_ok_button)
                        .show(fragmentManager)
                }
            } else {
                // Outside TV the Google wording is used whatever store the app came from.
                ToastHelper.showToast(step.context, R.string.subscription_restore_failed_message_error_google)
            }
            return
        }

        step.subscriptionManager.restore(purchaseData) { result ->
            when (result) {
                is SubscriptionManager.Result.Completed -> {
                    when (result.value) {
                        SubscriptionManager.PurchaseResult.SUCCESS -> {
                            step.goNext(SubscriptionStep.Success(step.subscriptionManager, step))
                        }
                        SubscriptionManager.PurchaseResult.NOT_FOUND -> {
                            // A logged-in user whose purchase is not linked finishes the
                            // subscription under the stored subscription email, or an empty email
                            // when none is stored.
                            if (VHXApplication.preferences.isLoggedIn) {
                                val email = VHXApplication.preferences.subscriptionEmail
                                val inAppUser = SubscriptionUser(email = email.orEmpty())
                                step.goNext(SubscriptionStep.FinishSubscription(step.subscriptionManager, step, inAppUser, purchaseData))
                            } else {
                                // The purchase is saved in preferences before sign-up so it is
                                // still available after the user registers.
                                VHXApplication.preferences.pendingSubscriptionPurchaseData = purchaseData
                                step.goNext(SubscriptionStep.SignUp(step.subscriptionManager, step, subscriptionId = purchaseData.productId))
                            }
                        }
                        SubscriptionManager.PurchaseResult.UNKNOWN_ERROR,
                        SubscriptionManager.PurchaseResult.PAYMENT_REQUIRED -> {
                            step.view?.showMessage(R.string.subscription_restore_failed_generic_message_error, step.tvFragmentManager)
                        }
                        else -> Unit
                    }
                }
                is SubscriptionManager.Result.NetworkError -> {
                    step.view?.showNetworkError()
                }
                else -> Unit
            }
            // Runs after every restore result, including the ones ignored above, so the loading
            // indicator never stays up once restore answers.
            step.view?.hideLoading()
        }
    }
}
