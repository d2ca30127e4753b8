package tv.vhx.util

import tv.vhx.R
import tv.vhx.VHXApplication

/**
 * The brand's settings (res/values/branded.xml).
 */
object Branded {
    val productId: Long
        get() = VHXApplication.context.resources.getInteger(R.integer.branded_product_id).toLong()
}
