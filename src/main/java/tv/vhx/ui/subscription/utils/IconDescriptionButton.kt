/*
 * Builds the gate button for phones and tablets as a centered vertical LinearLayout with a title
 * view over a description view that stays hidden while blank. The title starts from android:text
 * in the layout. setEnabled passes the state to both text views so that their color state lists
 * show it.
 */
package tv.vhx.ui.subscription.utils

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import tv.vhx.R

/**
 * The gate's button on phones and tablets: a title (android:text) over an optional description.
 */
class IconDescriptionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val titleView = TextView(context).apply { textSize = 16f; gravity = Gravity.CENTER; setTextColor(context.getColorStateList(R.color.button_text)) }
    private val descriptionView = TextView(context).apply { gravity = Gravity.CENTER; isVisible = false; setTextColor(context.getColorStateList(R.color.button_text)) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true
        setBackgroundResource(R.drawable.button_background)
        val padding = resources.getDimensionPixelSize(R.dimen.margin_16dp)
        setPadding(padding, padding / 2, padding, padding / 2)
        addView(titleView)
        addView(descriptionView)
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            titleView.text = getText(0)
            recycle()
        }
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setDescription(description: CharSequence) {
        descriptionView.text = description
        // A blank description hides the line, but its text is still stored.
        descriptionView.isVisible = description.isNotBlank()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Without this the text views would keep their enabled state and color while the button is
        // disabled.
        titleView.isEnabled = enabled
        descriptionView.isEnabled = enabled
    }
}
