/*
 * Extends the Vimeo player and registers itself in init as its own playback and ad listener. Those
 * callbacks set the ad, loading and buffering flags and relay events to a set of
 * VHXVideoPlayerListener objects added through addListener. Progress callbacks send the play
 * position to the branded API about every ten seconds of playback and track the video id once 90%
 * is watched. A decryption failure shows an error dialog, whose callback then reports
 * onDecryptionError to every listener.
 */
package tv.vhx.video.playback

import android.content.Context
import android.media.MediaCodec
import android.widget.FrameLayout

import com.vimeo.player.controls.VimeoPlayerControls
import com.vimeo.player.core.PlaybackInfo
import com.vimeo.player.core.VimeoVideoPlayer
import com.vimeo.player.core.VimeoVideoPlayerAdListener
import com.vimeo.player.core.VimeoVideoPlayerListener
import com.vimeo.player.layer.ControlLayer

import io.reactivex.rxkotlin.subscribeBy

import java.util.HashSet
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.getBrandedProductApiClient
import tv.vhx.extension.debugLog
import tv.vhx.util.download.showErrorDialog

/**
 * Wraps [VimeoVideoPlayer] in order to handle VHX specific features
 * and set event listeners.
 */
@SuppressWarnings("WeakerAccess")
class VHXVideoPlayer(
        context: Context,
        parentView: FrameLayout
) : VimeoVideoPlayer(context, parentView), VimeoVideoPlayerListener, VimeoVideoPlayerAdListener {

    /**
     * Set only after the listeners are notified, so a listener that reads it inside onAdStarted
     * still sees false.
     */
    var isPlayingAds: Boolean = false
        private set
    var isLoadingVideo: Boolean = false
        private set
    var isBuffering: Boolean = false
        private set

    /**
     * Holds whole seconds, not milliseconds. Because it starts at 0, no play-state update is sent
     * at second 0.
     */
    private var lastTimecode = 0L
    internal var lastViewCountVideoId = 0L
    /**
     * A HashSet, so adding the same listener twice registers it once, and notification order is
     * unspecified.
     */
    private val vhxVideoPlayerListeners = HashSet<VHXVideoPlayerListener>()

    /**
     * Reads null when the current control layer is not a VimeoPlayerControls.
     */
    var controls: VimeoPlayerControls?
        get() = controlLayer as? VimeoPlayerControls
        set(value) {
            setControlLayer(value as ControlLayer?)
        }

    init {
        addVideoPlayerListener(this)
        addVideoPlayerAdListener(this)
        vimeoAnalyticsListener = AnalyticsClient.vimeoAnalyticsListener
    }

    // region Implementation Of VimeoVideoPlayer Overriden Methods

    /**
     * Loads a video for playback. This method calls the parent VimeoVideoPlayer implementation and notify
     * its listeners when the video is loaded.
     *
     * @param playbackInfo The playback info needed to load the video.
     */
    override fun loadVideo(playbackInfo: PlaybackInfo) {
        super.loadVideo(playbackInfo)
        for (listener in vhxVideoPlayerListeners) {
            listener.onStartedLoadingVideo()
        }
    }

    // endregion
    fun syncWithCast() {
        // Calls super.loadVideo directly, so onStartedLoadingVideo is not sent. Instead the
        // loading flag is cleared and listeners get onContentStarted at once.
        castManager?.playbackInfo?.let { super.loadVideo(it) }
        isLoadingVideo = false
        for (listener in vhxVideoPlayerListeners) {
            listener.onContentStarted()
        }
    }

    // region Listeners Methods

    fun addListener(listener: VHXVideoPlayerListener) {
        vhxVideoPlayerListeners.add(listener)
    }

    fun removeListener(listener: VHXVideoPlayerListener) {
        vhxVideoPlayerListeners.remove(listener)
    }

    // endregion
    // region VimeoVideoPlayerAdListener Methods
    override fun onVideoPlayerAdStarted() {
        for (listener in vhxVideoPlayerListeners) {
            listener.onAdStarted()
        }
        isPlayingAds = true
    }

    override fun onVideoPlayerAdFinished() {
        for (listener in vhxVideoPlayerListeners) {
            listener.onAdFinished()
        }
        isPlayingAds = false
    }

    override fun onVideoPlayerAdClicked() {}

    override fun onVideoPlayerAdTapped() {}

    override fun onVideoPlayerAdError(exception: Exception) {}

    override fun onVideoPlayerAdSkipped() {
        for (listener in vhxVideoPlayerListeners) {
            listener.onAdFinished()
        }
    }

    // endregion
    // region VimeoVideoPlayerListener Methods
    override fun onVideoLoaded() {}

    override fun onLoadingVideo() {
        isLoadingVideo = true
    }

    override fun onVideoPlayerStarted() {
        isLoadingVideo = false
        for (listener in vhxVideoPlayerListeners) {
            listener.onContentStarted()
        }
    }

    override fun onVideoPlayerPaused() {
        for (listener in vhxVideoPlayerListeners) {
            listener.onContentPaused()
        }
    }

    override fun onVideoPlayerResumed() {
        for (listener in vhxVideoPlayerListeners) {
            listener.onContentResumed()
        }
    }

    override fun onVideoPlayerFinished() {
        for (listener in vhxVideoPlayerListeners) {
            listener.onContentFinished()
        }
    }

    override fun onVideoPlayerError(exception: Exception?) {
        isLoadingVideo = false
        // Only a MediaCodec.CryptoException found as the cause gets a dialog. Any other error just
        // clears the loading flag.
        exception?.cause?.let { it as? MediaCodec.CryptoException }?.let {
            showErrorDialog(it, context) {
                vhxVideoPlayerListeners.forEach { listener ->
                    listener.onDecryptionError()
                }
            }
        }
    }

    override fun onVideoPlayerProgress(currentTimecode: Long) {
        playbackInfo?.let {
            val currentTimecodeSeconds = TimeUnit.MILLISECONDS.toSeconds(currentTimecode)
            // Example: 20500 ms gives 20 s, which is a multiple of 10 and differs from
            // lastTimecode, so an update is sent. A later tick at 20900 ms is also 20 s and is
            // skipped. Live streams never send updates.
            if (!isLive && currentTimecodeSeconds != lastTimecode && currentTimecodeSeconds % 10 == 0L) {
                lastTimecode = currentTimecodeSeconds
                // Sends the raw millisecond timecode, not the rounded seconds, together with the
                // current duration.
                VimeoOTTApiClient.getBrandedProductApiClient().video(it.videoId).updatePlayState(currentTimecode, videoDuration)
                        .subscribeBy(
                                onError = { error -> error.printStackTrace() },
                                onComplete = {
                                    debugLog("VHXVideoPlayer", "PlayState updated, current: $currentTimecode")
                                }
                        )
            }

            // Count a view once 90% of the video has been watched
            synchronized(this) {
                val lastViewCountVideoId = this.lastViewCountVideoId
                // Example: with videoDuration 100000 and currentTimecode 90000 the ratio is 0.9,
                // so the check passes. The positive-duration test prevents division by zero.
                if (lastViewCountVideoId != it.videoId && videoDuration > 0 && currentTimecode / videoDuration.toFloat() >= 0.9) {
                    thread {
                        this.lastViewCountVideoId = it.videoId
                    }
                }
            }
        }
    }

    override fun onVideoPlayerSeeked(newTimecode: Long) {}
    override fun onVideoPlayerStartedBuffering() {
        isBuffering = true
    }

    override fun onVideoPlayerFinishedBuffering() {
        isBuffering = false
    }

    override fun onTracksLoaded() {}

    override fun onSubtitleTrackChanged(currentSubtitleTrackIndex: Int) {}

    override fun onFullscreenStateChanged(isFullscreen: Boolean) {}

    override fun onCastStateChanged(isCasting: Boolean) {
        // When casting ends while the parent view is not visible, the player is removed before
        // listeners hear of the change.
        if (!isCasting && !parentView.isShown) {
            removeVideoPlayer()
        }
        for (listener in vhxVideoPlayerListeners) {
            listener.onCastStateChanged(isCasting)
        }
    } // endregion

    /**
     * Notify when the [VHXVideoPlayer] state changes.
     */
    interface VHXVideoPlayerListener {
        fun onAdStarted()
        fun onAdFinished()
        fun onContentStarted()
        fun onContentPaused()
        fun onContentResumed()
        fun onContentFinished()
        fun onCastStateChanged(isCasting: Boolean)
        fun onStartedLoadingVideo()
        fun onDecryptionError()
    }
}
