package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.ui.subscription.stepviews.StartStepView
import tv.vhx.util.Branded
import tv.vhx.util.Device

/**
 * Click handler for the start view's options; it picks the next subscription step and advances
 * [start] to it, except for restore, which defers the step until subscriptions arrive.
 */
internal class PrepareViewOptionHandler(
        /** reference to the [SubscriptionStep.Start] instance that handle this callback. */
        private val start: SubscriptionStep.Start,
        /** reference to the [StartStepView] view associated to this callback. */
        private val stepView: StartStepView
) : (StartStepView.Option) -> Unit {

    /**
     * Handles the option picked by the user on the start view.
     */
    override fun invoke(option: StartStepView.Option) {
        val subscriptionPendingDataUser = VHXApplication.preferences.pendingSubscriptionUser
        val subscriptionPendingData = VHXApplication.preferences.pendingSubscriptionPurchaseData
        // First we check if there is a "subscription pending" user and data cached
        val nextStep: SubscriptionStep<*>? = when (option) {
            StartStepView.Option.SIGN_UP -> {
                // Order matters: a cached user with purchase data resumes the purchase before any
                // plan or sign-up screen is considered.
                when {
                    // user and pending data available
                    subscriptionPendingDataUser != null && subscriptionPendingData != null ->
                        SubscriptionStep.FinishSubscription(start.subscriptionManager, start, subscriptionPendingDataUser, subscriptionPendingData)
                    // No pending data on a paid brand not installed from Amazon: show the plans
                    subscriptionPendingData == null && !Branded.isFree && !VHXApplication.wasInstalledFromAmazon ->  {
                        AnalyticsClient.sendEvent(PlatformEventType.SIGN_UP, stepView.screen)
                        SubscriptionStep.Plans(start.subscriptionManager, start)
                    }
                    else -> {
                        // The sign-up event is skipped when pending purchase data exists, so
                        // resuming a purchase is not counted as a new sign-up.
                        if (subscriptionPendingData == null) {
                            AnalyticsClient.sendEvent(PlatformEventType.SIGN_UP, stepView.screen)
                        }
                        SubscriptionStep.SignUp(start.subscriptionManager, start)
                    }
                }
            }
            // Sign-in is tracked before the device check, so TV and phone sign-ins report the same
            // event.
            StartStepView.Option.SIGN_IN -> {
                AnalyticsClient.sendEvent(PlatformEventType.SIGN_IN, stepView.screen)
                // Depending on the type of device we show TV version or PHONE version
                when (Device.type) {
                    Device.Type.TV -> SubscriptionStep.TvSignIn(start.subscriptionManager, start)
                    else -> SubscriptionStep.SignIn(start.subscriptionManager, start)
                }
            }
            StartStepView.Option.BROWSE -> {
                // Browse is sent without a screen, unlike sign-up and sign-in.
                AnalyticsClient.sendEvent(PlatformEventType.BROWSE)
                SubscriptionStep.Browse(start.subscriptionManager, start)
            }
            StartStepView.Option.RESTORE -> {
                // Loading is shown here because the next step arrives asynchronously through
                // [StartNextStepHandler].
                stepView.showLoading()
                // next step is handled once the subscriptions are available:
                start.onSubscriptionsAvailable(StartNextStepHandler(start, stepView))
                // Null tells the code below not to advance now.
                null
            }
        }
        // nextStep is null only when we are performing a subscription restore operation
        if (nextStep != null) {
            start.goNext(nextStep)
        }
    }

}
