// Stand-in for the player SDK's player controls (see com/vimeo/player/core/VimeoVideoPlayer.kt).
package com.vimeo.player.controls

import com.vimeo.player.layer.ControlLayer

class VimeoPlayerControls : ControlLayer
