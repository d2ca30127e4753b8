/*
 * Removes the activity's splash screen from the view's parent if that parent is a ViewGroup, then
 * asks the browse fragment to check for a notification.
 */
package tv.vhx.home

import android.view.View
import android.view.ViewGroup

internal class DismissSplashScreenRunnable(val view: View,
                                          val activity: HomeActivity,
                                          private val duration: Long) : Runnable {

    override fun run() {
        (view.parent as? ViewGroup)?.run {
            removeView(activity.splashScreen)
        }
        activity.browseFragment.checkForNotification()
    }
}
