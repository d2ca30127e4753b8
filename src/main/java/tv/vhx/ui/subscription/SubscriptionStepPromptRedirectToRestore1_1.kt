package tv.vhx.ui.subscription

import android.content.DialogInterface

internal class SubscriptionStepPromptRedirectToRestore1_1(val outer: SubscriptionStepPromptRedirectToRestore1) : DialogInterface.OnClickListener {
 /**
  * Any click, whichever button, starts the restore.
  */
 override fun onClick(dialog: DialogInterface?, which: Int) { outer.step.restoreSubscription() } }
