/*
 * Configures a cancelable AlertDialog builder with the already-subscribed title and the given
 * message. OK runs RestorePendingSubscriptionAction, which reads step and purchaseData from this
 * setup, and cancel only dismisses.
 */
package tv.vhx.ui.subscription

import androidx.appcompat.app.AlertDialog
import tv.vhx.R
import tv.vhx.inapp.PurchaseData

internal class RestorePendingSubscriptionDialogSetup(
    val step: SubscriptionStep<*>,
    val message: String,
    val purchaseData: PurchaseData
) : (AlertDialog.Builder) -> Unit {
 override fun invoke(builder: AlertDialog.Builder) {
 builder.setTitle(R.string.subscription_sign_up_dialog_already_subscribed_title_error)
 .setMessage(message)
 .setCancelable(true)
 .setPositiveButton(R.string.general_ok_button, RestorePendingSubscriptionAction(this))
 .setNegativeButton(R.string.general_cancel_button, null) } }
