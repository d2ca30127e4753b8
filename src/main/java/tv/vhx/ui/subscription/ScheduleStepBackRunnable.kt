package tv.vhx.ui.subscription

/**
 * Runs on the UI thread to leave the TV sign-in step.
 */
internal class ScheduleStepBackRunnable(
        /** reference to the [SubscriptionStep.TvSignIn] instance that handle this callback. */
        private val tvSignIn: SubscriptionStep.TvSignIn
): Runnable {

    override fun run() {
        tvSignIn.onBackPressed()
    }
}
