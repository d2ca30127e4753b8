// Stand-in for the player SDK's video player (the maker's own SDK, not used here), with the members
// the app calls. It decodes and renders nothing: given a video it reports to its listeners, on the
// main thread's clock, loading, loaded, started, the progress every second in milliseconds, paused
// and resumed when asked, and finished at the video's duration.
package com.vimeo.player.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.vimeo.player.analytics.VimeoAnalyticsListener
import com.vimeo.player.layer.ControlLayer

open class VimeoVideoPlayer(val context: Context, val parentView: FrameLayout) {

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<VimeoVideoPlayerListener>()
    private val adListeners = mutableListOf<VimeoVideoPlayerAdListener>()
    private var layer: ControlLayer? = null
    private var position = 0L
    private var isPlaying = false

    var vimeoAnalyticsListener: VimeoAnalyticsListener? = null

    /** Set while a cast session plays a video; there is no cast device here. */
    var castManager: CastManager? = null

    var playbackInfo: PlaybackInfo? = null
        private set

    val isLive: Boolean get() = playbackInfo?.isLive == true

    /** The duration of the loaded video, in milliseconds. */
    val videoDuration: Long get() = playbackInfo?.durationMillis ?: 0L

    val controlLayer: ControlLayer? get() = layer

    fun setControlLayer(controlLayer: ControlLayer?) {
        layer = controlLayer
    }

    fun addVideoPlayerListener(listener: VimeoVideoPlayerListener) {
        listeners += listener
    }

    fun addVideoPlayerAdListener(listener: VimeoVideoPlayerAdListener) {
        adListeners += listener
    }

    /** Loads the video and starts playing it from [PlaybackInfo.startMillis]. */
    open fun loadVideo(playbackInfo: PlaybackInfo) {
        handler.removeCallbacksAndMessages(null)
        this.playbackInfo = playbackInfo
        position = playbackInfo.startMillis
        listeners.toList().forEach { it.onLoadingVideo() }
        handler.post {
            listeners.toList().forEach { it.onVideoLoaded() }
            isPlaying = true
            listeners.toList().forEach { it.onVideoPlayerStarted() }
            handler.postDelayed(tick, TICK_MILLIS)
        }
    }

    private val tick = object : Runnable {
        override fun run() {
            val duration = videoDuration
            position = if (isLive) position + TICK_MILLIS else minOf(position + TICK_MILLIS, duration)
            listeners.toList().forEach { it.onVideoPlayerProgress(position) }
            if (!isLive && position >= duration) {
                isPlaying = false
                listeners.toList().forEach { it.onVideoPlayerFinished() }
            } else {
                handler.postDelayed(this, TICK_MILLIS)
            }
        }
    }

    fun pause() {
        if (!isPlaying) return
        isPlaying = false
        handler.removeCallbacks(tick)
        listeners.toList().forEach { it.onVideoPlayerPaused() }
    }

    fun play() {
        if (isPlaying || playbackInfo == null || (!isLive && position >= videoDuration)) return
        isPlaying = true
        listeners.toList().forEach { it.onVideoPlayerResumed() }
        handler.postDelayed(tick, TICK_MILLIS)
    }

    fun isPlaying() = isPlaying

    /** Stops playback and forgets the video. */
    fun removeVideoPlayer() {
        handler.removeCallbacksAndMessages(null)
        isPlaying = false
        playbackInfo = null
    }

    class CastManager(val playbackInfo: PlaybackInfo?)

    companion object {
        private const val TICK_MILLIS = 1_000L
    }
}
