// Stand-in for the player SDK's listener interfaces (see VimeoVideoPlayer.kt).
package com.vimeo.player.core

interface VimeoVideoPlayerListener {
    fun onVideoLoaded()
    fun onLoadingVideo()
    fun onVideoPlayerStarted()
    fun onVideoPlayerPaused()
    fun onVideoPlayerResumed()
    fun onVideoPlayerFinished()
    fun onVideoPlayerError(exception: Exception?)
    fun onVideoPlayerProgress(currentTimecode: Long)
    fun onVideoPlayerSeeked(newTimecode: Long)
    fun onVideoPlayerStartedBuffering()
    fun onVideoPlayerFinishedBuffering()
    fun onTracksLoaded()
    fun onSubtitleTrackChanged(currentSubtitleTrackIndex: Int)
    fun onFullscreenStateChanged(isFullscreen: Boolean)
    fun onCastStateChanged(isCasting: Boolean)
}

interface VimeoVideoPlayerAdListener {
    fun onVideoPlayerAdStarted()
    fun onVideoPlayerAdFinished()
    fun onVideoPlayerAdClicked()
    fun onVideoPlayerAdTapped()
    fun onVideoPlayerAdError(exception: Exception)
    fun onVideoPlayerAdSkipped()
}
