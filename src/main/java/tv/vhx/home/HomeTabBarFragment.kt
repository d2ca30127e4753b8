/*
 * The bottom tab bar has one view per HomeTabBarItem. A tap calls HomeActivity.selectTab, which in
 * turn calls select to mark the chosen tab. A tab can carry a badge only if it has a badgeId, and
 * the activity shows or hides the whole bar.
 */
package tv.vhx.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.vhx.BaseFragment
import tv.vhx.R

/**
 * The bottom tab bar of the home screen: a tap selects the tab's screen; a tab can carry a badge.
 */
class HomeTabBarFragment : BaseFragment() {

    /**
     * A null badgeId means the tab has no badge, and the show and hide calls for it do nothing.
     */
    enum class HomeTabBarItem(val tabId: Int, val badgeId: Int?) {
        BROWSE(R.id.home_tab_browse, null),
        LISTS(R.id.home_tab_lists, R.id.home_tab_lists_badge),
        SEARCH(R.id.home_tab_search, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_home_tab_bar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        HomeTabBarItem.values().forEach { item -> view.findViewById<View>(item.tabId).setOnClickListener { homeActivity?.selectTab(item) } }
        // After the view is recreated, the tab the activity already has selected is marked again.
        homeActivity?.let { select(it.selectedTab) }
    }

    /** Marks the selected tab. */
    fun select(item: HomeTabBarItem) = HomeTabBarItem.values().forEach { view?.findViewById<TextView>(it.tabId)?.isSelected = it == item }

    fun showNotificationBadge(item: HomeTabBarItem) {
        // Does nothing while the fragment has no view.
        item.badgeId?.let { view?.findViewById<View>(it)?.visibility = View.VISIBLE }
    }

    fun hideNotificationBadge(item: HomeTabBarItem) {
        item.badgeId?.let { view?.findViewById<View>(it)?.visibility = View.GONE }
    }

    /**
     * Hides the whole bar, not only a tab.
     */
    fun hide() {
        view?.visibility = View.GONE
    }

    fun show() {
        view?.visibility = View.VISIBLE
    }
}
