/*
 * Positive-button listener for the pending-subscription dialog that moves the dialog's step to
 * FinishSubscription with a user and the dialog's purchase data.
 */
package tv.vhx.ui.subscription

import android.content.DialogInterface
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser

internal class RestorePendingSubscriptionAction(
    val dialogSetup: RestorePendingSubscriptionDialogSetup
) : DialogInterface.OnClickListener {
 override fun onClick(dialog: DialogInterface?, which: Int) {
 val email = VHXApplication.preferences.userEmail
 // A missing stored email becomes an empty string.
 val user = SubscriptionUser(email = email.orEmpty())
 dialogSetup.step.goNext(SubscriptionStep.FinishSubscription(dialogSetup.step.subscriptionManager, dialogSetup.step, user, dialogSetup.purchaseData)) } }
