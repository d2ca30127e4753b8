/*
 * Loads a video by the id in its arguments and fills in the title, the description and, when the
 * arguments give its text, a purchase button. It saves the series and tags to the database on an
 * IO thread and shows what it reads back from there. Playback starts at once when the
 * start-watching argument is set; otherwise the play button shows. `StartPlayerAction` and the
 * player's listeners call back into the show and hide methods here. Every Rx subscription goes
 * into `disposables`, which `onDestroyView` clears together with the timeout handler and the
 * player.
 */
package tv.vhx.video

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import tv.vhx.ModalBaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.purchase.PurchaseInfo
import tv.vhx.api.models.video.Metadata
import tv.vhx.api.models.video.Video
import tv.vhx.branded.getBrandedProductApiClient
import tv.vhx.util.ClickableTextSpan
import tv.vhx.video.metadata.MetadataSearchFragment
import tv.vhx.video.playback.VHXVideoPlayer
import java.util.concurrent.TimeUnit

/**
 * A video's screen: the player, the video's name, series, tags and description, and for a paid
 * video of a purchase without access the purchase button.
 */
class VideoDetailFragment : ModalBaseFragment() {

    companion object {
        private const val VIDEO_ID_EXTRA = "video.id"
        private const val PARENT_ID_EXTRA = "video.parent.id"
        private const val START_WATCHING_EXTRA = "video.start.watching"
        private const val PARENT_PURCHASE_ID_EXTRA = "video.parent.purchase.id"
        private const val PURCHASE_BUTTON_TEXT_EXTRA = "video.purchase.button.text"
        private const val BASE_URL_EXTRA = "video.base.url"
        private const val PURCHASE_INFOS_EXTRA = "video.purchase.infos"

        /**
         * 30000 ms: `showLoading` shows the error message if loading is still flagged after this
         * long.
         */
        private val LOADING_TIMEOUT = TimeUnit.SECONDS.toMillis(30)
        /**
         * 1000 ms, handed to each click listener built in `onViewCreated` and `showVideo`.
         */
        private val CLICK_DELAY = TimeUnit.SECONDS.toMillis(1)

        fun newInstance(id: Long,
                        parentId: Long? = null,
                        startWatching: Boolean = false,
                        parentPurchaseId: Long? = null,
                        purchaseButtonText: String? = null,
                        baseUrl: String? = null,
                        purchaseInfos: ArrayList<PurchaseInfo>? = null) = VideoDetailFragment().apply {
            // Optional ids are stored only when present; a missing long reads back as 0, which
            // `parentPurchaseId` turns into null.
            arguments = Bundle().apply {
                putLong(VIDEO_ID_EXTRA, id)
                parentId?.let { putLong(PARENT_ID_EXTRA, it) }
                putBoolean(START_WATCHING_EXTRA, startWatching)
                parentPurchaseId?.let { putLong(PARENT_PURCHASE_ID_EXTRA, it) }
                // A null text is stored as null, so `showVideo` then shows no purchase button.
                putString(PURCHASE_BUTTON_TEXT_EXTRA, purchaseButtonText)
                putString(BASE_URL_EXTRA, baseUrl)
                putSerializable(PURCHASE_INFOS_EXTRA, purchaseInfos)
            }
        }

        /** A trailer plays at once. */
        fun newInstanceForTrailer(trailerId: Long) = newInstance(trailerId, startWatching = true)
    }

    /**
     * Set by `showVideo`; `StartPlayerAction` does nothing while it is still null.
     */
    var video: Video? = null
        private set

    var player: VHXVideoPlayer? = null
        private set

    /**
     * The timeout posted by `showLoading` shows the error only while this is still true.
     */
    var isLoadingVideo = false

    /** Set once the screen is gone: a late answer of the player's start shows nothing. */
    var cancelLoading = false
        /**
         * False from `onViewCreated` until `onDestroyView`, because a fragment can get a new view
         * after its old one was destroyed.
         */
        private set

    /**
     * For example, an absent key reads back as 0, fails `takeIf`, and gives null; so does any
     * stored id of 0 or less.
     */
    val parentPurchaseId: Long? get() = arguments?.getLong(PARENT_PURCHASE_ID_EXTRA)?.takeIf { it > 0 }

    /**
     * Runs on the main looper, so its callbacks may touch views; `onDestroyView` empties it.
     */
    val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Internal so that `StartPlayerAction` can add its playback subscription to it.
     */
    internal val disposables = CompositeDisposable()

    @Suppress("PropertyName")
    val video_wrapper: View? get() = findViewById(R.id.video_wrapper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflate(inflater, R.layout.fragment_video_detail, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cancelLoading = false
        // A new player is made for each view and removed again in `onDestroyView`.
        player = VHXVideoPlayer(requireContext(), view.findViewById<FrameLayout>(R.id.video_player_container)).also {
            it.addListener(VideoPlayerListener(this))
        }
        view.findViewById<View>(R.id.video_play_button).setOnClickListener { StartPlayerAction(this)() }
        view.findViewById<View>(R.id.video_player_area).let { it.setOnClickListener(SetupViewsClickListener(it, CLICK_DELAY, this)) }
        // Called after the click listeners are set, so a quick answer finds the views ready.
        loadVideo()
    }

    private fun loadVideo() {
        // Fetched from the remote source; each value that arrives goes to `showVideo`, and an
        // error shows the no-network overlay, whose retry comes back here through
        // `onNetworkRetry`.
        VimeoOTTApiClient.getBrandedProductApiClient().video(requireArguments().getLong(VIDEO_ID_EXTRA))
                .get(VimeoOTTApiClient.VideoApiClient.FetchPriorityStrategy.REMOTE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { showNoNetworkOverlay() }, onNext = SetupViewsWithVideoListener(this))
                .addTo(disposables)
    }

    override fun onNetworkRetry() = loadVideo()

    /** Shows the video; its metadata is kept in the database and read back from there. */
    internal fun showVideo(video: Video, videoListener: SetupViewsWithVideoListener) {
        // Stored first, because `StartPlayerAction`, called at the end of this method, reads
        // `fragment.video`.
        this.video = video
        findViewById<TextView>(R.id.video_title)?.text = video.name
        findViewById<TextView>(R.id.video_description)?.text = video.description
        arguments?.getString(PURCHASE_BUTTON_TEXT_EXTRA)?.let { text ->
            findViewById<TextView>(R.id.video_purchase_button)?.apply {
                this.text = text
                visibility = View.VISIBLE
                setOnClickListener(SetupPurchaseButtonClickListener(this, CLICK_DELAY, this@VideoDetailFragment))
            }
        }
        // Runs on an IO thread. The series is saved every time, but tags are saved only while none
        // are stored for this video, so tags already stored take precedence. The result pairs the
        // stored series, or a placeholder built from null, with the stored tags.
        Single.fromCallable {
            val dao = VHXApplication.database.metadataDao()
            video.canonicalCollection?.let { dao.save(it) }
            if (dao.getTags(video.id).isEmpty()) video.tags?.let { dao.save(*it.toTypedArray()) }
            (dao.getCanonicalCollection(video.id) ?: Metadata.CanonicalCollection(null)) to dao.getTags(video.id)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {}, onSuccess = { (canonicalCollection, tags) ->
                    showSeries(canonicalCollection, videoListener, video)
                    showTags(tags, video)
                })
                .addTo(disposables)
        if (requireArguments().getBoolean(START_WATCHING_EXTRA)) StartPlayerAction(this)() else showPlayButton()
    }

    private fun showSeries(canonicalCollection: Metadata.CanonicalCollection, videoListener: SetupViewsWithVideoListener, video: Video) {
        // An id of 0 means no series: the title view keeps its layout visibility.
        if (canonicalCollection.id == 0L) return
        findViewById<TextView>(R.id.video_collection_title)?.apply {
            text = canonicalCollection.name
            visibility = View.VISIBLE
            // The parent collection is preferred: parent 5 with id 9 opens 5, and a null parent
            // opens 9.
            val collectionId = canonicalCollection.parentCollectionId ?: canonicalCollection.id
            setOnClickListener(SetupViewsWithVideoTitleClickListener(collectionId, canonicalCollection, videoListener, video))
        }
    }

    private fun showTags(tags: List<Metadata.Tag>, video: Video) {
        if (tags.isEmpty()) return
        findViewById<TextView>(R.id.video_tags)?.apply {
            // Each tag gets its own clickable span, and `joinTo`'s default ", " separator stays
            // plain text, so "A" and "B" read "A, B".
            text = tags.map { tag ->
                SpannableString(tag.name.orEmpty()).apply {
                    setSpan(ClickableTextSpan { showMetadataSearch(tag, video) }, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }.joinTo(SpannableStringBuilder())
            // Without `LinkMovementMethod`, taps never reach the `ClickableSpan`s.
            movementMethod = LinkMovementMethod.getInstance()
            visibility = View.VISIBLE
        }
    }

    private fun showMetadataSearch(tag: Metadata.Tag, video: Video) {
        val search = MetadataSearchFragment.newInstance(tag, video.id)
        search.startObserving()
        // Added to the child fragment manager under its class name, which `onBackPressed` looks
        // up.
        childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.push_up_in, 0)
                .add(R.id.video_content, search, MetadataSearchFragment::class.java.canonicalName)
                .commit()
    }

    /** An open metadata search closes first. */
    override fun onBackPressed(): Boolean {
        // Returning false leaves the back press to the caller.
        if (childFragmentManager.findFragmentByTag(MetadataSearchFragment::class.java.canonicalName) == null) return false
        CloseMetadataSearchAction(this)()
        return true
    }

    internal fun showLoading() {
        isLoadingVideo = true
        findViewById<View>(R.id.video_play_button)?.visibility = View.GONE
        findViewById<View>(R.id.video_loading)?.visibility = View.VISIBLE
        // Each call posts another check; at 30 s, if loading is still flagged, the error and play
        // button show. `onDestroyView` removes any check still pending.
        timeoutHandler.postDelayed({ if (isLoadingVideo) showErrorMessage() }, LOADING_TIMEOUT)
    }

    fun showVideoWrapper() {
        findViewById<View>(R.id.video_loading)?.visibility = View.GONE
        findViewById<View>(R.id.video_play_button)?.visibility = View.GONE
        video_wrapper?.visibility = View.VISIBLE
    }

    fun hideVideoWrapper() {
        // `INVISIBLE` keeps the wrapper's layout space, unlike `GONE`.
        video_wrapper?.visibility = View.INVISIBLE
    }

    fun showPlayButton() {
        findViewById<View>(R.id.video_loading)?.visibility = View.GONE
        findViewById<View>(R.id.video_play_button)?.visibility = View.VISIBLE
    }

    fun showErrorMessage() {
        findViewById<View>(R.id.video_loading)?.visibility = View.GONE
        findViewById<View>(R.id.video_error_message)?.visibility = View.VISIBLE
        // `showPlayButton` hides the loading view as well and reveals the play button beside the
        // error.
        showPlayButton()
    }

    fun hideErrorMessage() {
        findViewById<View>(R.id.video_error_message)?.visibility = View.GONE
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        // With no player, nothing happens.
        if (playWhenReady) player?.play() else player?.pause()
    }

    /** A tap on the playing video pauses it; another resumes it. */
    fun onPlayerContainerClicked() = setPlayWhenReady(player?.isPlaying() != true)

    /** Content that starts after the user left the screen doesn't play. */
    fun stopPlaybackIfNeeded() {
        // `isResumed` is false once `onPause` has run, so content starting after that is paused.
        if (!isResumed) setPlayWhenReady(false)
    }

    override fun onPause() {
        super.onPause()
        setPlayWhenReady(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Flagged first, then the pending timeouts, the player and the subscriptions go, so no
        // late answer touches views that no longer exist. `clear()` leaves `disposables` usable
        // for the next view.
        cancelLoading = true
        timeoutHandler.removeCallbacksAndMessages(null)
        player?.removeVideoPlayer()
        disposables.clear()
    }
}
