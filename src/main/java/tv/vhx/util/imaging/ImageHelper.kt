package tv.vhx.util.imaging

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener

object ImageHelper {

    /**
     * Loads the image at [url] into [imageView]. Without a view or a URL there is nothing to load,
     * and the listener hears of a failed load at once (screens wait for it to start transitions).
     */
    fun load(imageView: ImageView?, url: String?, listener: RequestListener<Drawable>? = null) {
        // An empty URL counts as missing. The listener gets a failure with no exception and no
        // target.
        if (imageView == null || url.isNullOrEmpty()) {
            listener?.onLoadFailed(null, url, null, false)
            return
        }
        Glide.with(imageView).load(url).listener(listener).into(imageView)
    }
}
