package tv.vhx.ui.subscription

import java.util.TimerTask

import tv.vhx.VHXApplication

/**
 * Timer task that disposes the TV sign-in work and then steps back.
 */
internal class ScheduleStepBackTask(
        /** reference to the [SubscriptionStep.TvSignIn] instance that handle this callback. */
        private val tvSignIn: SubscriptionStep.TvSignIn
): TimerTask() {

    override fun run() {
        tvSignIn.dispose()
        // Timer tasks run on the timer's thread, so the back navigation is posted to the UI
        // handler.
        VHXApplication.uiHandler.post(ScheduleStepBackRunnable(tvSignIn))
    }
}
