/*
 * Dismiss listener for the plans step's message dialog that returns to the previous step when one
 * exists and otherwise does nothing.
 */
package tv.vhx.ui.subscription

import android.content.DialogInterface

internal class SubscriptionStepPlansPrepareViewDismiss(
    private val plans: SubscriptionStep.Plans
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        val step = plans.previousStep
        if (step != null) {
            plans.goBack(step)
        }
    }
}
