/*
 * Runs the payment flow for one subscription step. buy stores the subscription id and callback,
 * shows the step's loading state except on Fire TV, and passes this object to the step's
 * subscription manager as its PaymentListener. The manager then reports back through one of the
 * three listener methods. Success sends a conversion event and forwards the purchase data. Cancel
 * hides loading. Failure hides loading and shows a dialog whose retry button calls buy again with
 * the stored id and callback.
 */
package tv.vhx.ui.subscription.utils

import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.extension.showDialogIfNotFinishing
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.ui.subscription.SubscriptionStep
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.util.Device

class SubscriptionStepPaymentManager(
    subscriptionStep: SubscriptionStep<out AbstractStepView>
) : PaymentListener {

    private val subscriptionStep: SubscriptionStep<AbstractStepView>

    private var subscriptionId: String? = null
    private var onCompleteCallback: ((PurchaseData) -> Unit)? = null

    init {
        // Casts away the out-projection so the step can be used as
        // SubscriptionStep<AbstractStepView>; the cast is unchecked.
        this.subscriptionStep = subscriptionStep as SubscriptionStep<AbstractStepView>
    }

    fun buy(subscriptionId: String, onCompleteCallback: ((data: PurchaseData) -> Unit)?) {
        this.subscriptionId = subscriptionId
        this.onCompleteCallback = onCompleteCallback

        if (!Device.isFireTv) {
            subscriptionStep.view?.showLoading()
        }

        // Passing this as the listener routes the result to paymentSuccessful, paymentCanceled or
        // paymentFailed.
        subscriptionStep.subscriptionManager.buy(subscriptionId, null, this)
    }

    override fun paymentSuccessful(purchaseData: PurchaseData) {
        AnalyticsClient.sendEvent(PlatformEventType.CONVERSION)
        onCompleteCallback?.invoke(purchaseData)
    }

    override fun paymentCanceled() {
        subscriptionStep.view?.hideLoading()
    }

    override fun paymentFailed() {
        subscriptionStep.view?.hideLoading()
        subscriptionStep.context?.showDialogIfNotFinishing {
            it.setMessage(R.string.subscription_confirmation_purchase_message_error)
                    .setPositiveButton(R.string.general_retry_button) { _, _ ->
                        subscriptionId?.let {
                            // Retry reuses the stored id and callback, so a second failure shows
                            // the same dialog again.
                            buy(it, onCompleteCallback)
                        }
                    }
                    .setCancelable(true)
                    .setNegativeButton(R.string.general_cancel_button, null)
        }
    }
}
