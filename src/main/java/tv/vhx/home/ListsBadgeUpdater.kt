/*
 * Turns a boolean badge request into showing or hiding the notification badge on the lists tab
 * item of the home tab bar.
 */
package tv.vhx.home

import android.os.Bundle
import tv.vhx.lists.ListsFragment
import tv.vhx.lists.ListsPagerAdapter

internal class ListsBadgeUpdater(private val homeTabBarFragment: HomeTabBarFragment,
                                private val listsTabItem: HomeTabBarFragment.HomeTabBarItem,
                                private val activity: HomeActivity,
                                private val savedInstanceState: Bundle?) : (Boolean) -> Unit {

    override fun invoke(showBadge: Boolean) {
        // No badge while the offline tab of the lists screen is already visible
        val listsFragment = activity.visibleTabFragment as? ListsFragment
        // If the visible fragment isn't a ListsFragment, the safe call yields null, which never
        // equals the offline index, so showBadge passes through unchanged.
        val shouldShowBadge = when (listsFragment?.selectedTabIndex == ListsPagerAdapter.Tab.OFFLINE.index) {
            true -> false
            else -> showBadge
        }
        when {
            shouldShowBadge -> homeTabBarFragment.showNotificationBadge(listsTabItem)
            else -> homeTabBarFragment.hideNotificationBadge(listsTabItem)
        }
    }
}
