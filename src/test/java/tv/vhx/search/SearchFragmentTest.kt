/*
 * Opens the Search tab in a fresh HomeActivity as a browsing visitor before each test, then drives
 * the SearchView by setting its query and idling the main looper. Results come from the
 * ApiServerRule server, so assertResults polls until the RecyclerView shows and its row titles
 * equal the expected list in order. The tests cover a match and opening it, clearing, a query with
 * no match, and a failure switched on and off through the server's stub/outages control.
 */
package tv.vhx.search

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.ApiServerRule
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.collection.CollectionFragment
import tv.vhx.home.HomeActivity

/** The Search tab, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    private lateinit var activity: HomeActivity
    private lateinit var search: SearchFragment

    @Before
    fun openSearch() {
        // Set before the activity is built, so start-up already sees the visitor as browsing.
        VHXApplication.preferences.isBrowsingEnabled = true
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.home_tab_search).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        search = activity.visibleTabFragment as SearchFragment
    }

    private fun view(id: Int) = search.requireView().findViewById<View>(id)

    /**
     * setQuery with false changes the text without submitting it; any search that follows comes
     * from the fragment reacting to the text change.
     */
    private fun type(query: String) {
        (view(R.id.search_view) as SearchView).setQuery(query, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the results to be [names]. */
    private fun assertResults(vararg names: String) {
        val list = view(R.id.search_results) as RecyclerView
        // Only attached rows are compared, and the match must be exact and in order, so an extra
        // or reordered row keeps the wait going.
        api.waitUntil { list.isShown && (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_title).text.toString() } == names.toList() }
    }

    @Test
    fun aQueryShowsTheMatchingCollectionsAndVideosAndATapOpensOne() {
        type("fjord")
        assertResults("The Fjord", "The Fjord - Trailer")

        (view(R.id.search_results) as RecyclerView).getChildAt(0).performClick()
        // Tapping the first result, the collection The Fjord, is expected to put a
        // CollectionFragment in home_content.
        api.waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.home_content) as? CollectionFragment)?.view != null }
    }

    @Test
    fun clearEmptiesTheQueryAndShowsTheSuggestion() {
        type("winter")
        // This query yields two rows with the same title.
        assertResults("Winter Road", "Winter Road")
        view(R.id.search_clear_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", (view(R.id.search_view) as SearchView).query.toString())
        assertEquals("", search.lastQuery)
        assertTrue(view(R.id.search_suggestion_layout).isShown)
        assertTrue(!view(R.id.search_results).isShown)

        type("winter")
        assertResults("Winter Road", "Winter Road")
        // Emptying the field by typing brings the suggestion back, as the clear button does.
        type("")
        assertTrue(view(R.id.search_suggestion_layout).isShown)
        type("winter")
        assertResults("Winter Road", "Winter Road")
    }

    @Test
    fun aQueryWithNoMatchSaysSo() {
        type("volcano")
        val noResults = view(R.id.search_no_results) as TextView
        api.waitUntil { noResults.isShown }
        assertEquals(activity.getString(R.string.search_no_results_text, "volcano"), noResults.text.toString())
    }

    @Test
    fun aFailedSearchSaysSoAndTheSameQueryCanBeSentAgain() {
        // From here the server fails the search path until the outage is turned off below.
        api.control("stub/outages", """{"path": "products/1/search"}""")
        type("winter")
        val noResults = view(R.id.search_no_results) as TextView
        api.waitUntil { noResults.isShown }
        assertEquals(activity.getString(R.string.general_content_load_title_error), noResults.text.toString())

        // With the outage off, the unchanged query is submitted with true; the results show the
        // earlier failure does not block sending the same text again.
        api.control("stub/outages", """{"path": "products/1/search", "down": false}""")
        (view(R.id.search_view) as SearchView).setQuery("winter", true)
        assertResults("Winter Road", "Winter Road")
    }
}
