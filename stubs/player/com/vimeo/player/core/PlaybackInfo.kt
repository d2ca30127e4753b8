// Stand-in for the player SDK's playback description (see VimeoVideoPlayer.kt): which video, where
// its file is, how long it lasts and where to start.
package com.vimeo.player.core

class PlaybackInfo(val videoId: Long, val url: String, val durationMillis: Long, val isLive: Boolean, val startMillis: Long = 0L)
