/*
 * Four fixed pages in the enum's order, with titles from string resources. A page whose Tab has a
 * collectionId becomes a CollectionFragment in category mode, and the one without becomes the
 * downloads list. Only the current page is resumed; the others stop at STARTED.
 */
package tv.vhx.lists

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import tv.vhx.R
import tv.vhx.collection.CollectionFragment
import tv.vhx.lists.offline.OfflineListFragment
import tv.vhx.tvod.PurchaseManager

/** The pages of the Lists tab: the user's lists (pseudo-collections) and the downloads. */
class ListsPagerAdapter(private val context: Context, fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * index must match the declaration order, because pages are picked with values()[position],
     * while ListsFragment compares positions with index.
     */
    enum class Tab(val index: Int, @StringRes val title: Int, val collectionId: Long?) {
        MY_LIST(0, R.string.lists_my_list_tab, -2L),
        CONTINUE_WATCHING(1, R.string.lists_continue_watching_tab, -1L),
        PURCHASES(2, R.string.lists_purchases_tab, PurchaseManager.PURCHASE_COLLECTION_FAKE_ID),
        /**
         * The only tab without a collection, so it gets the downloads page.
         */
        OFFLINE(3, R.string.lists_offline_tab, null)
    }

    override fun getCount() = Tab.values().size

    /**
     * The fragment manager calls this only when it has no page saved for the position.
     */
    override fun getItem(position: Int): Fragment = Tab.values()[position].collectionId
            ?.let { CollectionFragment.newInstance(it, isCategoryFragment = true) }
            ?: OfflineListFragment()

    override fun getPageTitle(position: Int): CharSequence = context.getString(Tab.values()[position].title)
}
