package tv.vhx.util

import android.content.res.Configuration
import android.os.Build
import tv.vhx.VHXApplication

/**
 * The kind of device the app runs on, from its configuration.
 */
object Device {
    enum class Type { PHONE, TABLET, TV }

    /**
     * Read on each access, so type and orientation follow configuration changes.
     */
    private val configuration get() = VHXApplication.context.resources.configuration

    val type: Type
        get() = when {
            // TV is checked first, so a large television is never reported as TABLET.
            configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION -> Type.TV
            // 600dp on the shortest side marks a tablet; a width of 599dp is a phone.
            configuration.smallestScreenWidthDp >= 600 -> Type.TABLET
            else -> Type.PHONE
        }

    /** Amazon's Fire TV models are named AFT*. */
    val isFireTv: Boolean
        get() = Build.MANUFACTURER.equals("Amazon", ignoreCase = true) && Build.MODEL.startsWith("AFT")

    /** The shorter side of the screen, in pixels. */
    val smallerScreenDimension: Int
        get() = VHXApplication.context.resources.displayMetrics.run { minOf(widthPixels, heightPixels) }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    fun getOrientation(): Int = configuration.orientation
}
