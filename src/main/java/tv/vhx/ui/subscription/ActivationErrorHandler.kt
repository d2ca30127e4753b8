/*
 * Reacts to a failed TV activation by hiding loading, showing an error dialog whose OK button
 * steps back, and clearing the stored private OAuth token.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.tv.home.TvFullScreenDialog
import tv.vhx.util.download.ConnectivityHelper

internal class ActivationErrorHandler(
        /** reference to the [SubscriptionStep.TvSignIn] instance that handle this callback. */
        private val tvSignIn: SubscriptionStep.TvSignIn
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        val view = tvSignIn.view
        view?.hideLoading()
        // Network access present means a connection issue; none means no connection.
        val errorResId = if (ConnectivityHelper.hasNetworkAccess) {
            R.string.general_errors_connection_issue_message_error
        } else {
            R.string.general_no_connection_error
        }
        // Without a fragment manager no dialog appears, yet the token is still cleared.
        tvSignIn.tvFragmentManager?.let { fragmentManager ->
            TvFullScreenDialog().setTitle(errorResId)
                    .setupCancelButton(R.string.general_ok_button, ActivationErrorRetryAction(tvSignIn, errorResId))
                    .show(fragmentManager)
        }
        VHXApplication.preferences.privateOAuthToken = null
    }
}
