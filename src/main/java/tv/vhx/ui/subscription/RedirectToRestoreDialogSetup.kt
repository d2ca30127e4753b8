/*
 * Configures a cancelable AlertDialog builder with the already-subscribed title, the given
 * message, a restore button handled by RedirectToRestoreAction with this setup, and a cancel
 * button with no listener.
 */
package tv.vhx.ui.subscription

import androidx.appcompat.app.AlertDialog
import tv.vhx.R

internal class RedirectToRestoreDialogSetup(
    val step: SubscriptionStep<*>,
    val message: String
) : (AlertDialog.Builder) -> Unit {
 override fun invoke(builder: AlertDialog.Builder) {
 builder.setTitle(R.string.subscription_sign_up_dialog_already_subscribed_title_error)
 .setMessage(message)
 .setCancelable(true)
 .setPositiveButton(R.string.subscription_restore_button, RedirectToRestoreAction(this))
 .setNegativeButton(R.string.general_cancel_button, null) } }
