package tv.vhx.ui.subscription

internal class ActivationErrorRetryAction(
        /** reference to the [SubscriptionStep.TvSignIn] instance that handle this callback. */
        private val tvSignIn: SubscriptionStep.TvSignIn,
        private val message: Int
): () -> Unit {

    /**
     * Dismissing the error always steps back; [message] is not used.
     */
    override fun invoke() {
        tvSignIn.onBackPressed()
    }
}
