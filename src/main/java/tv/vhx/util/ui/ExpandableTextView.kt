package tv.vhx.util.ui

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * An HTML description shown in a few lines; a tap expands it to its full length, and
 * [resetDescriptionView] collapses it again. Listeners hear each change of state.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var onViewStateChange: ((isExpanded: Boolean) -> Unit)? = null

    private var isExpanded = false
        set(value) {
            field = value
            maxLines = if (value) Int.MAX_VALUE else COLLAPSED_LINES
            // Runs on every set, even when the state stays the same.
            onViewStateChange?.invoke(value)
        }

    init {
        maxLines = COLLAPSED_LINES
        // A tap only expands. A second tap does nothing; only resetDescriptionView collapses.
        setOnClickListener { if (!isExpanded) isExpanded = true }
    }

    fun setDescriptionHtml(html: String) {
        // trim drops the leading and trailing whitespace, such as paragraph breaks, that the HTML
        // conversion leaves.
        text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).trim()
        visibility = VISIBLE
    }

    fun resetDescriptionView() {
        isExpanded = false
    }

    fun setOnViewStateChange(listener: (isExpanded: Boolean) -> Unit) {
        onViewStateChange = listener
    }

    companion object {
        private const val COLLAPSED_LINES = 3
    }
}
