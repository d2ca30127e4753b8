// Stand-in for the player SDK's control layer type (see com/vimeo/player/core/VimeoVideoPlayer.kt).
package com.vimeo.player.layer

interface ControlLayer
