package tv.vhx.util.ui.theme

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils

object ThemeManager {
    /** The drawable that the theme gives to [attribute]. */
    @DrawableRes
    fun getAttributeDrawable(context: Context, @AttrRes attribute: Int): Int =
            TypedValue().also { context.theme.resolveAttribute(attribute, it, true) }.resourceId

    /** Black or white, whichever reads better on [background]. */
    @ColorInt
    fun getTextColor(@ColorInt background: Int): Int =
            if (ColorUtils.calculateLuminance(background) > 0.5) Color.BLACK else Color.WHITE
}
