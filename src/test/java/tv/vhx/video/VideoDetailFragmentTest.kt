/*
 * Opens video detail screens from a video link with browsing on. It checks playback, saved play
 * state and view counts, the series and tag links, and how load, access, DRM and decryption errors
 * end. launch builds the activity and sets the field that top reads; open also waits for the
 * screen to hold its video. Time moves only by idling the main looper, and run advances it by
 * whole seconds. Server state is read back through the API clients.
 */
package tv.vhx.video

import android.content.DialogInterface
import android.content.Intent
import android.media.MediaCodec
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.vhx.ApiServerRule
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.getBrandedProductApiClient
import tv.vhx.browse.BrowseFragment
import tv.vhx.collection.CollectionFragment
import tv.vhx.home.HomeActivity
import tv.vhx.video.metadata.MetadataSearchFragment
import java.time.Duration

/** The video screen and its player, opened by a link that starts the app. */
@RunWith(RobolectricTestRunner::class)
class VideoDetailFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Assigned by launch; top and the tests read it.
     */
    private lateinit var activity: HomeActivity

    @Before
    fun browse() {
        // Enabled before launch, so the subscription gate does not cover the screen that the link
        // opens.
        VHXApplication.preferences.isBrowsingEnabled = true
    }

    private fun top() = activity.supportFragmentManager.findFragmentById(R.id.home_content)

    private fun launch(videoId: Long) {
        // The video id goes into the link's path, as an opened app link would carry it.
        activity = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/videos/$videoId"))).setup().get()
    }

    /** Opens the video's link and waits for its screen to show the video. */
    private fun open(videoId: Long): VideoDetailFragment {
        launch(videoId)
        api.waitUntil { (top() as? VideoDetailFragment)?.video != null }
        return top() as VideoDetailFragment
    }

    /**
     * requireView throws if the screen has no view yet.
     */
    private fun shown(screen: VideoDetailFragment, id: Int) = screen.requireView().findViewById<View>(id).isShown

    /**
     * Advances the paused main looper's clock by that many seconds, running every task that falls
     * due in that span.
     */
    private fun run(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun aFreeVideoPlaysAndItsPlayStateIsSavedForContinueWatching() {
        api.signIn("sam@viewer.example", "aurora-1")
        val screen = open(101)
        api.waitUntil { shown(screen, R.id.video_wrapper) }
        assertTrue(screen.player!!.isPlaying())

        run(10)
        // The test expects collection -1 to list exactly video 101 after ten seconds of play.
        api.waitUntil { VimeoOTTApiClient.getBrandedProductApiClient().collection(-1).items(1).blockingGet().items.map { it.id } == listOf(101L) }
        click(screen.requireView().findViewById(R.id.video_player_area)) // a tap pauses
        assertFalse(screen.player!!.isPlaying())
    }

    @Test
    fun aViewCountsAtNinetyPercentAndALiveStreamSavesNoPlayState() {
        api.signIn("sam@viewer.example", "aurora-1")
        val product = VimeoOTTApiClient.getBrandedProductApiClient()
        // 1610 s of 1800 s is about 89.4%. After run(9) the position is about 1619 s, still under
        // the 1620 s that 90% gives, so no view is counted; one more second reaches 1620 s.
        product.video(101).updatePlayState(1_610_000, 1_800_000).blockingAwait() // resumes at 1610 s of 1800 s
        val screen = open(101)
        api.waitUntil { shown(screen, R.id.video_wrapper) }
        run(9)
        // lastViewCountVideoId stays 0 until a view has been counted.
        assertEquals(0L, screen.player!!.lastViewCountVideoId)
        run(1)
        api.waitUntil { screen.player!!.lastViewCountVideoId == 101L }

        val live = open(108)
        api.waitUntil { shown(live, R.id.video_wrapper) && live.player!!.isPlaying() }
        run(20)
        // A real sleep gives background work time to reach the server, since idling the main
        // looper does not wait for other threads.
        Thread.sleep(500)
        // Live video 108 must still have position 0 on the server after twenty seconds of play.
        assertEquals(0L, product.video(108).get(VimeoOTTApiClient.VideoApiClient.FetchPriorityStrategy.REMOTE).blockingFirst().playState.position)
    }

    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSeriesTitleOpensTheSeriesAtTheVideosSeason() {
        api.signIn("sam@viewer.example", "aurora-1")
        val screen = open(103)
        val series = screen.requireView().findViewById<TextView>(R.id.video_collection_title)
        api.waitUntil { series.isShown }
        assertEquals("The Fjord", series.text)
        api.waitUntil { screen.player?.isPlaying() == true }
        // The series opens with the episode row visible, and the player must be paused after
        // leaving the video.
        click(series)
        api.waitUntil { (top() as? CollectionFragment)?.view != null }
        val list = top()!!.requireView().findViewById<RecyclerView>(R.id.collection_items_view)
        api.waitUntil { (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView?>(R.id.item_title)?.text == "Episode 2: The Storm" } }
        assertFalse(screen.player!!.isPlaying())
    }

    @Test
    fun aFileThatIsNotReadyIsTriedAgainUntilItPlays() {
        api.signIn("sam@viewer.example", "aurora-1")
        val screen = open(102)
        // Video 102's file is not ready, so after loading stops the play button shows again and no
        // player wrapper appears.
        click(screen.requireView().findViewById(R.id.video_play_button))
        api.waitUntil { shown(screen, R.id.video_play_button) && !screen.isLoadingVideo }
        assertFalse(shown(screen, R.id.video_wrapper))

        // Marks the file ready; the screen retries by itself and shows the player with no further
        // click.
        api.control("stub/videos/102/file_ready", "{}")
        api.waitUntil { shown(screen, R.id.video_wrapper) }
    }

    @Test
    fun aVideoWithoutAccessSaysSoAndGoesBack() {
        // Uses launch rather than open, because with no access playback fails at once, with a
        // toast, and the app falls back to browse.
        launch(103) // a link starts the video at once
        api.waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.video_player_playback_generic_message_error) }
        api.waitUntil { top() is BrowseFragment }
    }

    @Test
    fun anUnsupportedDrmSaysSoAndLeaves() {
        // Pressing play on video 107 shows an alert about unsupported DRM, and its positive button
        // leaves the screen.
        val screen = open(107)
        click(screen.requireView().findViewById(R.id.video_play_button))
        api.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.item_details_failed_to_load_offline_drm_video_message_error),
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        api.waitUntil { top() !is VideoDetailFragment }
    }

    @Test
    fun aDecryptionErrorLeavesTheScreen() {
        val screen = open(101)
        api.waitUntil { shown(screen, R.id.video_wrapper) }
        // Calls the player's error handler directly with an Exception whose cause is a
        // CryptoException with ERROR_NO_KEY.
        screen.player!!.onVideoPlayerError(Exception(MediaCodec.CryptoException(MediaCodec.CryptoException.ERROR_NO_KEY, "no key")))
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        api.waitUntil { top() !is VideoDetailFragment }
    }

    @Test
    fun aTappedTagShowsItsItemsAndBackClosesThem() {
        val screen = open(101)
        val tags = screen.requireView().findViewById<TextView>(R.id.video_tags)
        api.waitUntil { tags.isShown }
        (tags.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(tags) }
        shadowOf(Looper.getMainLooper()).idle()
        // The search is added to the screen's child fragment manager, tagged with its class's
        // canonical name.
        val search = screen.childFragmentManager.findFragmentByTag(MetadataSearchFragment::class.java.canonicalName)!!
        val results = search.requireView().findViewById<RecyclerView>(R.id.metadata_search_results)
        api.waitUntil { results.childCount == 2 } // the series and the episode

        // Back first removes the child search, and the detail screen stays on top.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.childFragmentManager.findFragmentByTag(MetadataSearchFragment::class.java.canonicalName))
        assertEquals(screen, top())
    }
}
