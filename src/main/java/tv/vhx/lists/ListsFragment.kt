/*
 * Shows the ListsPagerAdapter pages in a ViewPager, with a TabLayout built from the page titles.
 * The Lists tab's badge is cleared whenever the Downloads page becomes visible, either by swiping
 * to it or by this tab being shown again while that page is current. Foreground and background
 * events go on to the pages, because HomeActivity notifies only its top-level fragments.
 */
package tv.vhx.lists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import tv.vhx.BaseFragment
import tv.vhx.R

/** The Lists tab: My List, Continue Watching, Purchases and Downloads. */
class ListsFragment : BaseFragment() {

    /**
     * Looked up on each read, so it is null while there is no view.
     */
    private val pager: ViewPager? get() = view?.findViewById(R.id.lists_pager)

    /**
     * -1 without a view, which never matches a page index, so the badge is left alone then.
     */
    val selectedTabIndex: Int get() = pager?.currentItem ?: -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflate(inflater, R.layout.fragment_lists, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<ViewPager>(R.id.lists_pager)
        // The child fragment manager owns the pages, so they are nested in this fragment.
        pager.adapter = ListsPagerAdapter(requireContext(), childFragmentManager)
        view.findViewById<TabLayout>(R.id.lists_tabs).setupWithViewPager(pager)
        // seeing the downloads clears the Lists tab's badge
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position == ListsPagerAdapter.Tab.OFFLINE.index) homeActivity?.updateListsBadge(false)
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // selectTab hides and shows this fragment, so this also covers going back to the tab while
        // Downloads is the current page.
        if (!hidden && selectedTabIndex == ListsPagerAdapter.Tab.OFFLINE.index) homeActivity?.updateListsBadge(false)
    }

    /**
     * Only the page fragments that currently exist in the child manager are told.
     */
    override fun onEnteredForeground() = childFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { it.onEnteredForeground() }

    override fun onEnteredBackground() = childFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { it.onEnteredBackground() }
}
