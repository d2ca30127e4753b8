/*
 * Exercises the Lists tab inside a real HomeActivity under Robolectric, with ApiServerRule serving
 * the API. Helpers open the tab by clicking its tab-bar button, switch the ViewPager to a page,
 * and read row titles off a RecyclerView, polling through api.waitUntil because loads finish off
 * the main thread. Downloads are written straight into the offline store on the IO scheduler, so
 * the tests can watch how the tab badge, the Offline page and its empty row react.
 */
package tv.vhx.lists

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.ApiServerRule
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.branded.getBrandedProductApiClient
import tv.vhx.browse.BrowseFragment
import tv.vhx.home.HomeActivity
import tv.vhx.home.HomeTabBarFragment
import tv.vhx.tvod.PurchaseManager
import tv.vhx.ui.subscription.SubscriptionFragment
import tv.vhx.util.download.manager.getOfflineContentApi
import tv.vhx.video.VideoDetailFragment

/** The tab bar's Lists tab: the user's lists and the downloads. */
@RunWith(RobolectricTestRunner::class)
class ListsFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Lazy, so the activity is built and taken to resumed only on first use, after any sign-in or
     * preference a test sets; the controller is kept so a test can pause, stop and restart it.
     */
    private val controller by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup() }
    private val activity get() = controller.get()

    /**
     * Runs every task already queued on the paused main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A click only posts work such as fragment transactions; idling afterwards lets it finish
     * before the caller looks at the views.
     */
    private fun click(view: View) {
        view.performClick()
        idle()
    }

    private fun lists(): ListsFragment {
        click(activity.findViewById(R.id.home_tab_lists))
        // The cast fails with ClassCastException if the Lists tab did not become the visible tab
        // fragment.
        return activity.visibleTabFragment as ListsFragment
    }

    private fun page(lists: ListsFragment, tab: ListsPagerAdapter.Tab): View {
        lists.requireView().findViewById<ViewPager>(R.id.lists_pager).currentItem = tab.index
        idle()
        // The page is picked as the first child fragment that is resumed, not by position, so this
        // relies on the selected page being the first resumed one.
        return lists.childFragmentManager.fragments.first { it.isResumed }.requireView()
    }

    /** The names on the rows of a list, once [count] show. */
    private fun rows(page: View, count: Int, listId: Int, titleId: Int): List<String> {
        val list = page.findViewById<RecyclerView>(listId)
        var names = emptyList<String>()
        api.waitUntil {
            // Only attached children are read, so this sees rows laid out on screen, not the whole
            // adapter; children without a title view are dropped by mapNotNull.
            names = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(titleId)?.text?.toString() }
            // The list is rebuilt on each poll, and the last one read, which has exactly count
            // names, is returned.
            names.size == count
        }
        return names
    }

    /** A finished download, as the download manager records it (off the main thread). */
    private fun download(id: Long, name: String) =
            Completable.fromAction { getOfflineContentApi().save(OfflineVideo(id, name, null, null, id)) }.subscribeOn(Schedulers.io()).blockingAwait()

    @Test
    fun theListsTabShowsTheSignedInUsersLists() {
        // Signed in before the activity is first touched, so the app starts as this user.
        api.signIn("sam@viewer.example", "aurora-1")
        val product = VimeoOTTApiClient.getBrandedProductApiClient()
        // Puts collection 10 on the watchlist through the app's own API client, so the My List
        // page has one item to show.
        product.myListManager.addToWatchlist(product.collection(10).get().blockingGet(), null, Screen.MY_LIST).blockingAwait()
        // Records play progress for video 101 so it shows on Continue Watching as Episode 1:
        // Arrival.
        product.video(101).updatePlayState(60_000, 1_800_000).blockingAwait()

        assertTrue(activity.findViewById<View>(R.id.home_tab_browse).isSelected) // marked from the start
        val lists = lists()
        assertTrue(activity.findViewById<View>(R.id.home_tab_lists).isSelected)
        assertEquals(listOf("The Fjord"), rows(page(lists, ListsPagerAdapter.Tab.MY_LIST), 1, R.id.collection_items_view, R.id.item_title))
        assertEquals(listOf("Episode 1: Arrival"), rows(page(lists, ListsPagerAdapter.Tab.CONTINUE_WATCHING), 1, R.id.collection_items_view, R.id.item_title))

        click(activity.findViewById(R.id.home_tab_browse))
        assertTrue(activity.visibleTabFragment is BrowseFragment)
        // Switching back to Browse hides the Lists fragment rather than leaving it on screen.
        assertFalse(lists.isVisible)
    }

    @Test
    fun aNewDownloadShowsTheBadgeUntilTheDownloadsAreSeen() {
        VHXApplication.preferences.isBrowsingEnabled = true
        val badge = activity.findViewById<View>(R.id.home_tab_lists_badge)
        assertFalse(badge.isShown)
        val lists = lists()
        click(activity.findViewById(R.id.home_tab_browse))
        // Timed by the wall clock, not the looper, since the read runs on real threads.
        val end = System.currentTimeMillis() + 500 // the app has read the downloads it starts with
        api.waitUntil { System.currentTimeMillis() > end }
        download(101, "Episode 1: Arrival")
        // The badge appears for a download added while another tab shows.
        api.waitUntil { badge.isShown }
        lists()
        // Reopening the tab on a page other than Offline leaves the badge on.
        assertTrue(badge.isShown) // another list shows

        val downloads = page(lists, ListsPagerAdapter.Tab.OFFLINE)
        // Showing the Offline page counts as seeing the downloads and clears the badge.
        assertFalse(badge.isShown)
        assertEquals(listOf("Episode 1: Arrival"), rows(downloads, 1, R.id.video_recycler_view, R.id.offline_video_title))

        download(102, "Episode 2: The Boat") // while the downloads show: no badge
        // The newer download, 102, is listed above 101.
        assertEquals(listOf("Episode 2: The Boat", "Episode 1: Arrival"), rows(downloads, 2, R.id.video_recycler_view, R.id.offline_video_title))
        assertFalse(badge.isShown)
    }

    @Test
    fun aDownloadOpensItsVideoAndDeletingTheLastLeavesTheEmptyRow() {
        api.signIn("sam@viewer.example", "aurora-1")
        // Purchase 40 is marked as no longer accessible before the tab is first opened.
        PurchaseManager.setHasAccessFor(Purchase(40, "Winter Road (TVOD)", null, null, null, 2), false) // a rental that ended
        download(101, "Episode 1: Arrival")
        val downloads = page(lists(), ListsPagerAdapter.Tab.OFFLINE)
        rows(downloads, 1, R.id.video_recycler_view, R.id.offline_video_title)
        // the ended purchase is forgotten before the downloads are read
        assertFalse(VHXApplication.context.getSharedPreferences("vhx_preferences", Context.MODE_PRIVATE).getString("purchaseAccess", "")!!.contains("40"))

        // Tapping the first download row opens its video detail in home_content; the wait checks
        // that it is video 101.
        click(downloads.findViewById<RecyclerView>(R.id.video_recycler_view).getChildAt(0))
        api.waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.home_content) as? VideoDetailFragment)?.video?.id == 101L }
        activity.onBackPressed()
        idle()

        // The view is looked up again after back, from whichever child page is resumed now.
        val list = (activity.visibleTabFragment as ListsFragment).childFragmentManager.fragments.first { it.isResumed }.requireView()
                .findViewById<RecyclerView>(R.id.video_recycler_view)
        api.waitUntil { list.getChildAt(0)?.findViewById<View?>(R.id.offline_video_delete_button) != null }
        click(list.getChildAt(0).findViewById(R.id.offline_video_delete_button))
        // Waits for both the store to be empty and the list to show the empty row's explore
        // button.
        api.waitUntil { getOfflineContentApi().getAllVideos().subscribeOn(Schedulers.io()).blockingGet().isEmpty() && list.getChildAt(0)?.findViewById<View?>(R.id.empty_list_explore_button) != null }
        // The empty row's item id is its layout resource id, which identifies the row as the empty
        // layout.
        assertEquals(R.layout.empty_list_layout.toLong(), list.adapter!!.getItemId(0))
    }

    @Test
    fun theEmptyDownloadsOfferToSignUpAndToExplore() {
        VHXApplication.preferences.isBrowsingEnabled = true
        val downloads = page(lists(), ListsPagerAdapter.Tab.OFFLINE)
        // A browsing visitor sees a sign-up button on the empty Offline page.
        api.waitUntil { downloads.findViewById<View?>(R.id.empty_list_sign_up_button)?.isShown == true }
        click(downloads.findViewById(R.id.empty_list_explore_button))
        assertTrue(activity.visibleTabFragment is BrowseFragment)
        // The Browse tab is marked selected after explore, as if it had been tapped.
        assertTrue(activity.findViewById<View>(HomeTabBarFragment.HomeTabBarItem.BROWSE.tabId).isSelected)

        click(activity.findViewById(R.id.home_tab_lists))
        // The downloads view from before is reused, so the same page must still be shown after
        // returning to the tab.
        click(downloads.findViewById(R.id.empty_list_sign_up_button))
        api.waitUntil { activity.supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT) is SubscriptionFragment }
    }

    @Test
    fun theDownloadsReloadOnReturningToTheForeground() {
        VHXApplication.preferences.isBrowsingEnabled = true
        val downloads = page(lists(), ListsPagerAdapter.Tab.OFFLINE)
        api.waitUntil { downloads.findViewById<View?>(R.id.empty_list_explore_button) != null }
        // The download is saved while the activity is stopped, so only the return to the
        // foreground can bring it onto the page.
        controller.pause().stop()
        download(102, "Episode 2: The Boat")
        controller.restart().start().resume()
        assertEquals(listOf("Episode 2: The Boat"), rows(downloads, 1, R.id.video_recycler_view, R.id.offline_video_title))
    }
}
