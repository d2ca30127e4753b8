/*
 * Starts an in-app purchase for one store product, unless the purchase list passed in already
 * holds it. An existing matching purchase goes straight to the purchase callback. Otherwise, on
 * Fire TV it records the product being bought and posts a UI update that hides the controls. It
 * then logs a start event and asks the subscription manager to buy. The payment listener routes
 * success to the same callback, cancel back to the previous step or out of the flow, and failure
 * to a retry dialog.
 */
package tv.vhx.ui.subscription

import android.content.DialogInterface
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.analytics.Screen
import tv.vhx.extension.showDialogIfNotFinishing
import tv.vhx.inapp.AmazonSubscriptionHandler
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.util.Device

internal class StartInAppPurchaseHandler(
    private val step: SubscriptionStep<*>,
    private val inAppId: String?,
    private val onPurchaseData: (PurchaseData) -> Unit,
    private val productId: Long,
) : ((List<PurchaseData>?) -> Unit) {
    override fun invoke(purchases: List<PurchaseData>?) {
        // A purchase counts as the target only when its product id equals the in-app id given to
        // this handler.
        val purchased = purchases?.firstOrNull { purchased ->
            purchased.productId == inAppId
        }

        if (purchased != null) {
            // product is already purchased so we close it out
            onPurchaseData(purchased)
        } else if (inAppId != null) {
            // `takeIf` yields the handler only on Fire TV, so elsewhere this block is never
            // posted.
            VHXApplication.uiHandler.takeIf { Device.isFireTv }?.post {
                AmazonSubscriptionHandler.lastBuyId = inAppId
                step.view?.hideLoading()
                step.view?.hideActionButtons()
                step.tvSubscriptionFragment?.hideActionsContainer()
            }

            AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_STARTED, Screen.COLLECTION_DETAIL, productId = productId)
            // The numeric `productId` is used only for analytics; the store purchase is keyed by
            // `inAppId`.
            step.subscriptionManager.buy(null, inAppId, object : PaymentListener {
                override fun paymentSuccessful(purchaseData: PurchaseData) {
                    AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_COMPLETED, productId = productId)
                    onPurchaseData(purchaseData)
                }

                override fun paymentCanceled() {
                    VHXApplication.uiHandler.post {
                        step.tvSubscriptionFragment?.showActionContainer()
                        step.view?.hideLoading()
                    }

                    // Returns to the previous step when one exists, otherwise finishes the whole
                    // flow.
                    step.previousStep?.let { step.goBack(it) } ?: run { step.finish() }
                }

                override fun paymentFailed() {
                    VHXApplication.uiHandler.post {
                        step.tvSubscriptionFragment?.showActionContainer()
                        step.view?.hideLoading()
                    }

                    // Without a context no retry dialog is shown, and the flow stays where it is.
                    step.context?.let {
                        it.showDialogIfNotFinishing { builder ->
                            builder
                                .setMessage(R.string.subscription_confirmation_purchase_message_error)
                                .setPositiveButton(R.string.general_retry_button) { _: DialogInterface, _: Int ->
                                    step.subscriptionManager.buy(null, inAppId, this)
                                }
                                .setCancelable(true)
                                .setNegativeButton(R.string.general_cancel_button) { _: DialogInterface, _: Int ->
                                    paymentCanceled()
                                }
                        }
                    }
                }
            })
        }
    }
}
