/*
 * Models the three moves between subscription steps: forward, back, or finish.
 */
package tv.vhx.ui.subscription

import tv.vhx.ui.subscription.stepviews.AbstractStepView

sealed class NavigationActionType {
    class Next(nextStep: SubscriptionStep<out AbstractStepView>, val animate: Boolean = true) : NavigationActionType() {
        /**
         * Exposed without the out projection; generics are erased, so the cast does no runtime
         * check.
         */
        val nextStep = nextStep as SubscriptionStep<AbstractStepView>
    }

    class Back(previousStep: SubscriptionStep<out AbstractStepView>) : NavigationActionType() {
        val previousStep = previousStep as SubscriptionStep<AbstractStepView>
    }

    object Finish: NavigationActionType()
}
