/*
 * Configures a cancelable dialog that asks the user to confirm leaving sign-in. Only the positive
 * button runs the supplied action. The negative button or cancelling just closes the dialog.
 */
package tv.vhx.ui.subscription

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import tv.vhx.R

internal class SubscriptionStepActivationPromptForCancelConfirmation(
    private val action: () -> Unit
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder
            .setTitle(R.string.subscription_sign_in_dialog_leave_title_text)
            .setMessage(R.string.subscription_sign_in_dialog_leave_message_text)
            .setPositiveButton(R.string.subscription_sign_in_dialog_leave_button, DialogInterface.OnClickListener { _, _ -> action() })
            .setCancelable(true)
            .setNegativeButton(R.string.general_cancel_button, null)
    }
}
