/*
 * Checks network availability against the application context, so callers need no context.
 */
package tv.vhx.util.download

import tv.vhx.VHXApplication
import tv.vhx.util.connectivity.NetworkHelper

object ConnectivityHelper {
    val hasNetworkAccess: Boolean
        get() = NetworkHelper.isNetworkAvailable(VHXApplication.context)
}
