package tv.vhx.util.ui.theme

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import tv.vhx.R

/**
 * Reads values from the context's theme. An attribute the theme lacks leaves the TypedValue at 0
 * for both resourceId and data. In getTextColor, mid grey #808080 has a luminance of about 0.22,
 * so it gets white text.
 */
object ThemeManager {
    /** The drawable that the theme gives to [attribute]. */
    @DrawableRes
    fun getAttributeDrawable(context: Context, @AttrRes attribute: Int): Int =
            TypedValue().also { context.theme.resolveAttribute(attribute, it, true) }.resourceId

    /** Black or white, whichever reads better on [background]. */
    @ColorInt
    fun getTextColor(@ColorInt background: Int): Int =
            if (ColorUtils.calculateLuminance(background) > 0.5) Color.BLACK else Color.WHITE

    /** The colour that the theme gives to [attribute]. */
    @ColorInt
    fun getAttributeColor(context: Context, @AttrRes attribute: Int): Int =
            TypedValue().also { context.theme.resolveAttribute(attribute, it, true) }.data

    /** The dimension resource that the theme gives to [attribute]. */
    @DimenRes
    fun getAttributeDimension(context: Context?, @AttrRes attribute: Int): Int =
            context?.let { getAttributeDrawable(it, attribute) } ?: 0

    /**
     * getActionBarTintColor treats a null context as a black bar, so its icons come out white.
     */
    @ColorInt
    fun getActionBarColor(context: Context): Int = getAttributeColor(context, R.attr.colorPrimary)

    /** The colour of the action bar's icons: readable on the action bar. */
    @ColorInt
    fun getActionBarTintColor(context: Context?): Int = getTextColor(context?.let { getActionBarColor(it) } ?: Color.BLACK)
}
