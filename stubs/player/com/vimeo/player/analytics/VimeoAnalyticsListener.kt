// Stand-in for the player SDK's analytics listener type (see com/vimeo/player/core/VimeoVideoPlayer.kt);
// the app only hands one to the player.
package com.vimeo.player.analytics

interface VimeoAnalyticsListener
