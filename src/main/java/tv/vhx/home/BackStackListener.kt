/*
 * On each back-stack change, waits 100 ms on the UI handler, then hides the home tab bar while any
 * entries are stacked and shows it when the stack is empty.
 */
package tv.vhx.home

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import tv.vhx.VHXApplication

internal class BackStackListener(private val activity: HomeActivity) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        VHXApplication.uiHandler.postDelayed({
            // Nothing happens unless the activity is resumed when the delayed block runs.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                with(activity.supportFragmentManager) {
                    if (backStackEntryCount > 0) {
                        activity.homeTabBarFragment?.hide()
                    } else {
                        activity.homeTabBarFragment?.show()
                    }
                }
            }
        }, 100)
    }
}
