package tv.vhx.ui.subscription

/**
 * Shows loading on the TV sign-in view, if it still exists.
 */
internal class ActivationLoadingRunnable(
        /** reference to the [SubscriptionStep.TvSignIn] instance that handle this callback. */
        private val tvSignIn: SubscriptionStep.TvSignIn
) : Runnable {

    override fun run() {
        tvSignIn.view?.showLoading()
    }
}
