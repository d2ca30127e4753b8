/*
 * Drives the home activity's collection screens under Robolectric against the local API server.
 * Each test launches the activity with a view intent for a collection or video link and waits for
 * the fragment in home_content. It then taps rows, buttons, dialog options and text spans, and
 * checks what the screen shows or opens. Loading is asynchronous, so every check goes through
 * api.waitUntil, which runs the main looper until the condition holds or ten seconds pass. The
 * launched activity is kept in a field that launch sets and all helpers read.
 */
package tv.vhx.collection

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.vhx.ApiServerRule
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.Video
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.getBrandedProductApiClient
import tv.vhx.home.HomeActivity
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.video.VideoDetailFragment
import tv.vhx.video.metadata.MetadataSearchFragment

/** Collection screens, opened by a link that starts the app, then by taps. */
@RunWith(RobolectricTestRunner::class)
class CollectionFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Set by launch. Every helper reads fragments and views from it, so launch must run before any
     * of them.
     */
    private lateinit var activity: HomeActivity

    @Before
    fun browse() {
        // Set before each test; the signed-out test sets it again after signOut.
        VHXApplication.preferences.isBrowsingEnabled = true
    }

    /**
     * setup() takes the activity through create, start and resume with the link intent. The
     * controller is returned so a test can drive the lifecycle later, as the offline test does.
     */
    private fun launch(link: String) = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            .also { activity = it.setup().get() }

    private fun open(link: String): CollectionFragment {
        launch(link)
        return screen()
    }

    /** The collection screen that the link opened. */
    private fun screen(): CollectionFragment {
        var screen: CollectionFragment? = null
        // Polls until home_content holds a CollectionFragment whose view exists, keeping it on the
        // way, so screen is set once waitUntil returns.
        api.waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.home_content) as? CollectionFragment)?.also { screen = it }?.view != null }
        return screen!!
    }

    /** The names on the rows of the screen's list, once [count] show. */
    private fun rows(screen: CollectionFragment, count: Int): List<String> {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.collection_items_view)
        var names = emptyList<String>()
        api.waitUntil {
            // Only children that have an item_title view are counted. The wait ends when exactly
            // count names are bound, e.g. 2 for a season's two episodes.
            names = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.item_title)?.text?.toString() }
            names.size == count
        }
        return names
    }

    private fun click(view: View) {
        // Idling the main looper runs the work the click posted before the test checks its effect.
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun row(screen: CollectionFragment, name: String): View {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.collection_items_view)
        // Waits until the screen has started its postponed transition. first() throws if no row
        // has the given title.
        api.waitUntil { screen.hasStartedPostponedTransition }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView?>(R.id.item_title)?.text == name }
    }

    /** The video screen that opened over the collection, once its video has loaded. */
    private fun openedVideo(): Video {
        // Waits for home_content to hold a VideoDetailFragment whose video has arrived, not just
        // for the fragment.
        api.waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.home_content) as? VideoDetailFragment)?.video != null }
        return (activity.supportFragmentManager.findFragmentById(R.id.home_content) as VideoDetailFragment).video!!
    }

    private fun pick(option: Int) {
        // Clicks an entry of the newest AlertDialog's list by position, e.g. 1 for the second
        // season or the second sort choice.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, option, option.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aLinkOpensASeriesAtItsFirstSeasonAndATappedEpisodeOpensItsScreen() {
        val series = open("https://streaming.example/collections/10")
        assertEquals(listOf("Episode 1: Arrival", "Episode 2: The Boat"), rows(series, 2))
        // The header shows the series title once the rows are bound.
        assertEquals("The Fjord", series.requireView().findViewById<TextView>(R.id.collection_info_title).text)

        click(row(series, "Episode 2: The Boat"))
        assertEquals(102L, openedVideo().id)
    }

    @Test
    fun theSeasonPickerShowsTheChosenSeason() {
        val series = open("https://streaming.example/collections/10")
        rows(series, 2)
        click(series.requireView().findViewById(R.id.collection_select_button))
        // Option 1 swaps the list to the other season's two episodes.
        pick(1)
        assertEquals(listOf("Episode 1: Return", "Episode 2: The Storm"), rows(series, 2))
    }

    @Test
    fun aLinkToAVideoOpensItOverItsCollection() {
        api.signIn("sam@viewer.example", "aurora-1")
        launch("https://streaming.example/collections/10/videos/103")
        assertEquals(103L, openedVideo().id)
        // Going back from the video leaves the collection screen in home_content.
        activity.onBackPressed()
        api.waitUntil { activity.supportFragmentManager.findFragmentById(R.id.home_content) is CollectionFragment }
    }

    @Test
    fun aGridSortsItsItemsByName() {
        val grid = open("https://streaming.example/collections/30")
        // Before any choice, the grid keeps the server's order. Option 1 of the filter dialog then
        // sorts the names alphabetically.
        assertEquals(listOf("Winter Road", "Aurora Live", "Winter Road (TVOD)"), rows(grid, 3))
        assertEquals(1, columns(grid)) // on a phone
        grid.toolbar!!.menu.performIdentifierAction(R.id.action_filter, 0)
        pick(1)
        assertEquals(listOf("Aurora Live", "Winter Road", "Winter Road (TVOD)"), rows(grid, 3))
    }

    /** The grid's columns, once its collection has loaded. */
    private fun columns(grid: CollectionFragment): Int {
        val list = grid.requireView().findViewById<RecyclerView>(R.id.collection_items_view)
        // The list gets a GridLayoutManager only after the collection loads, so the span count is
        // read after that.
        api.waitUntil { list.layoutManager is GridLayoutManager }
        return (list.layoutManager as GridLayoutManager).spanCount
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aTabletGridHasFourColumnsInLandscapeThreeUprightAndOneMoreForVerticalThumbnails() {
        assertEquals(4, columns(open("https://streaming.example/collections/30")))
        assertEquals(5, columns(open("https://streaming.example/collections/31")))
        // The grid is opened again after the qualifiers change so that the upright layout is
        // measured.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port")
        assertEquals(3, columns(open("https://streaming.example/collections/30")))
    }

    @Test
    fun aTappedTagShowsItsItemsUntilBack() {
        val series = open("https://streaming.example/collections/10")
        val subtitle = series.requireView().findViewById<TextView>(R.id.collection_info_subtitle)
        // The tags join the subtitle only after the series loads with them.
        api.waitUntil { subtitle.text.contains("drama") }
        assertEquals("2 seasons, drama, nordic", subtitle.text.toString())
        (subtitle.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).first().onClick(subtitle) }
        // Idling lets the span's click add the results screen as a child of the series, tagged
        // with its class's canonical name.
        shadowOf(Looper.getMainLooper()).idle()

        val results = series.childFragmentManager.findFragmentByTag(MetadataSearchFragment::class.java.canonicalName)!!
        val list = results.requireView().findViewById<RecyclerView>(R.id.metadata_search_results)
        // The drama tag yields one item, the series itself.
        api.waitUntil { list.childCount == 1 }
        assertEquals("The Fjord", list.getChildAt(0).findViewById<TextView>(R.id.item_title).text)
        // Back pops the child results screen and leaves the collection screen resumed.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(series.childFragmentManager.findFragmentByTag(MetadataSearchFragment::class.java.canonicalName))
        assertTrue(series.isResumed)
    }

    @Test
    fun theTrailerButtonPlaysTheSeriesTrailer() {
        val series = open("https://streaming.example/collections/10")
        rows(series, 2)
        // The trailer opens video 105, and the wait below checks that the player view shows.
        click(series.requireView().findViewById(R.id.collection_info_trailer))
        assertEquals(105L, openedVideo().id)
        api.waitUntil { activity.findViewById<View>(R.id.video_wrapper).isShown } // it plays
    }

    @Test
    fun startWatchingOpensTheFirstEpisode() {
        val series = open("https://streaming.example/collections/10")
        // The watch button shows only once the header knows what to watch.
        api.waitUntil { series.requireView().findViewById<View?>(R.id.watch_button)?.isShown == true }
        click(series.requireView().findViewById(R.id.watch_button))
        assertEquals(101L, openedVideo().id)
    }

    @Test
    fun whenWhatToWatchCannotBeLoadedTheHeaderStopsLoading() {
        // The server's outage control is asked to fail requests on this collection's items path
        // before the screen opens.
        api.control("stub/outages", """{"path": "products/1/collections/10/items"}""")
        val header = open("https://streaming.example/collections/10").requireView()
        // The progress indicator stops showing, and the watch button stays hidden.
        api.waitUntil { header.findViewById<View?>(R.id.watch_button_progress)?.isShown == false }
        assertFalse(header.findViewById<View>(R.id.watch_button).isShown)
    }

    @Test
    fun shareOffersTheSeriesPage() {
        val series = open("https://streaming.example/collections/10")
        rows(series, 2)
        click(series.requireView().findViewById(R.id.share_button))
        // Share starts a chooser whose wrapped intent carries the title and the series link on two
        // lines.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("The Fjord\nhttps://streaming.example/collections/10", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun myListNeedsASignedInUserAndSigningInRefreshesTheScreen() {
        api.signIn("sam@viewer.example", "aurora-1") // Sam started an episode on another device
        // The play state is written while signed in. signOut then clears the local session, so
        // only the server keeps the play state for the later sign-in.
        VimeoOTTApiClient.getBrandedProductApiClient().video(101).updatePlayState(60_000, 1_800_000).blockingAwait()
        VHXApplication.preferences.signOut()
        VHXApplication.preferences.isBrowsingEnabled = true

        val series = open("https://streaming.example/collections/10")
        rows(series, 2)
        // While signed out, the My List button opens the subscription fragment instead of changing
        // the list.
        click(series.requireView().findViewById(R.id.my_list_button))
        api.waitUntil { activity.supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT) != null }

        // Sign-in goes step by step: e-mail, continue, wait for the password field, then password
        // and continue.
        click(activity.findViewById(R.id.start_sign_in_button))
        activity.findViewById<LineEditText>(R.id.signin_email).editText!!.setText("sam@viewer.example")
        click(activity.findViewById(R.id.signin_continue))
        api.waitUntil { activity.findViewById<View?>(R.id.sign_in_password_field) != null }
        activity.findViewById<LineEditText>(R.id.sign_in_password_field).editText!!.setText("aurora-1")
        click(activity.findViewById(R.id.sign_in_password_continue))
        // signed in, the gate closes and the header offers to resume
        val watch = { series.requireView().findViewById<TextView?>(R.id.watch_button) }
        // All three conditions must hold together: the subscription fragment is gone, and the
        // header's button shows the resume text from the earlier play state.
        api.waitUntil { activity.supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT) == null && watch()?.isShown == true &&
                watch()?.text == activity.getString(R.string.general_actions_resume_button) }
    }

    @Test
    fun aSignedInUserAddsASeriesToMyList() {
        api.signIn("sam@viewer.example", "aurora-1")
        val series = open("https://streaming.example/collections/10")
        rows(series, 2)
        click(series.requireView().findViewById(R.id.my_list_button))
        // The icon's selected state shows that the series is on the list, and the latest toast
        // confirms it.
        api.waitUntil { series.requireView().findViewById<View>(R.id.my_list_button_icon).isSelected }
        assertEquals(activity.getString(R.string.general_my_list_added_message_text), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedLoadShowsTheNoNetworkOverlayAndRetryReloads() {
        val controller = launch("https://streaming.example/collections/30")
        val grid = screen()
        rows(grid, 3)

        api.server.stop() // the app goes to the background and comes back offline: the grid reloads
        // The controller returned by launch drives this round trip back to resumed while the
        // server is still down.
        controller.pause().stop().restart().start().resume()
        val overlay = grid.requireView().findViewById<View>(R.id.no_network_overlay)
        api.waitUntil { overlay.isShown }

        // Calling the rule's before again starts a fresh server and resets the REST client, so the
        // retry can reach it.
        api.before() // back online
        click(grid.requireView().findViewById(R.id.no_network_retry_button))
        assertEquals(listOf("Winter Road", "Aurora Live", "Winter Road (TVOD)"), rows(grid, 3))
        // Once the retry has loaded the three rows again, the overlay is hidden.
        assertFalse(overlay.isShown)
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun onATabletTheDimBackgroundClosesTheScreen() {
        val series = open("https://streaming.example/collections/10")
        rows(series, 2)
        // At this tablet size the screen sits over a dim background, and tapping it removes the
        // collection screen from home_content.
        click(series.requireView().findViewById(R.id.modal_dim_background))
        api.waitUntil { activity.supportFragmentManager.findFragmentById(R.id.home_content) !is CollectionFragment }
    }
}
