// Stand-in for AndroidX MediaRouter's MediaRouteButton (not served here), with the members the app
// calls. There is no cast device here: no route is ever found, so the button stays hidden and a
// tap does nothing.
package androidx.mediarouter.app

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

open class MediaRouteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageButton(context, attrs) {
    init {
        visibility = GONE
    }

    /** Without a route the button stays hidden, whoever shows it. */
    override fun setVisibility(visibility: Int) = super.setVisibility(GONE)
}
