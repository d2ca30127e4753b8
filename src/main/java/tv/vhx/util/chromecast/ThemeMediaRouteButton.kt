package tv.vhx.util.chromecast

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.mediarouter.app.MediaRouteButton

/** The cast button, tinted to read on the toolbar behind it. */
class ThemeMediaRouteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MediaRouteButton(context, attrs) {
    fun setTintColor(color: Int) {
        // SRC_IN keeps the icon's shape and replaces all of its colours with color.
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
