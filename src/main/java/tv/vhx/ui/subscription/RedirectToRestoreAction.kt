/*
 * A dialog button that, on any click, restores the subscription through its setup's step.
 */
package tv.vhx.ui.subscription

import android.content.DialogInterface

internal class RedirectToRestoreAction(val dialogSetup: RedirectToRestoreDialogSetup) : DialogInterface.OnClickListener {
 override fun onClick(dialog: DialogInterface?, which: Int) { dialogSetup.step.restoreSubscription() } }
