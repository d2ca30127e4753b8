package tv.vhx.util.download

import android.content.res.ColorStateList
import android.widget.ProgressBar

/** Tints the spinner so that it shows on the brand's background. */
fun ProgressBar.enforceProgressIsVisible(color: Int) {
    // Only the indeterminate drawable is tinted; determinate progress keeps its colour.
    indeterminateTintList = ColorStateList.valueOf(color)
}
