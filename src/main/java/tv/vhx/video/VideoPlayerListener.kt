/*
 * Relays player callbacks to the video detail fragment. A load start posts a runnable to the UI
 * thread unless the video is live and pending or ended. Content start shows the video and clears
 * the loading and timeout state, and a decryption error backs out of the screen.
 */
package tv.vhx.video

import tv.vhx.api.models.video.isLiveAndPendingOrEnded
import tv.vhx.video.playback.VHXVideoPlayer

class VideoPlayerListener(internal val fragment: VideoDetailFragment) : VHXVideoPlayer.VHXVideoPlayerListener {

    override fun onStartedLoadingVideo() {
        if (fragment.activity != null && fragment.video?.isLiveAndPendingOrEnded() != true) {
            fragment.activity?.runOnUiThread(StartedLoadingRunnable(this))
        }
    }

    override fun onContentStarted() {
        fragment.showVideoWrapper()
        fragment.isLoadingVideo = false
        // Removing every pending callback and message here keeps a load timeout from firing once
        // content is playing.
        fragment.timeoutHandler.removeCallbacksAndMessages(null)
        fragment.hideErrorMessage()
        fragment.stopPlaybackIfNeeded()
    }

    override fun onAdStarted() {
        fragment.showVideoWrapper()
    }

    override fun onCastStateChanged(isCasting: Boolean) {
        // Unimplemented
    }

    override fun onAdFinished() {
        // Unimplemented
    }

    override fun onContentPaused() {
        // Unimplemented
    }

    override fun onContentResumed() {
        // Unimplemented
    }

    override fun onContentFinished() {
        // Unimplemented
    }

    override fun onDecryptionError() {
        fragment.activity?.onBackPressed()
    }
}
