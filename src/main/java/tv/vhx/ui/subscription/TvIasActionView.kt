/*
 * Builds a TV gate row as a vertical LinearLayout. The title and description views are added
 * first, and any children declared in layout XML follow them. isEditable and isChecked act on the
 * EditText with id input and on the first CheckBox. A click on the row toggles the box and focuses
 * an editable field, so the row itself is the one focus and click target.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import tv.vhx.R

/**
 * A focusable action row of the TV gate: a title (android:text) and a description. A row may hold
 * an EditText with the id `input` (a text field; editable or not) or a CheckBox (toggled by a
 * click) as a child in its layout.
 */
class TvIasActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val titleView = TextView(context).apply { textSize = 18f; setTextColor(context.getColor(R.color.white)) }
    private val descriptionView = TextView(context).apply { isVisible = false; setTextColor(context.getColor(R.color.white_60)) }

    /**
     * Looked up on each access, because layout children are added after construction. It is null
     * when absent.
     */
    private val input get() = findViewById<EditText?>(R.id.input)
    private val checkBox get() = children.filterIsInstance<CheckBox>().firstOrNull()

    var title: CharSequence?
        get() = titleView.text
        set(value) { titleView.text = value }

    var description: CharSequence?
        get() = descriptionView.text
        set(value) {
            descriptionView.text = value
            // A null or blank description hides its view.
            descriptionView.isVisible = !value.isNullOrBlank()
        }

    var isEditable: Boolean
        get() = input?.isEnabled == true
        set(value) {
            // Without an input field these do nothing, and isEditable reads false.
            input?.isEnabled = value
            input?.isFocusable = value
            input?.isFocusableInTouchMode = value
        }

    var isChecked: Boolean
        get() = checkBox?.isChecked == true
        set(value) { checkBox?.isChecked = value }

    init {
        orientation = VERTICAL
        isFocusable = true
        isClickable = true
        setBackgroundResource(R.drawable.tv_ias_action_background)
        val padding = resources.getDimensionPixelSize(R.dimen.margin_16dp)
        setPadding(padding, padding / 2, padding, padding / 2)
        addView(titleView)
        addView(descriptionView)
        // The title comes from android:text in the layout; without that attribute it is null.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            title = getText(0)
            recycle()
        }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // The box cannot take clicks or focus, so the row gets the D-pad focus and the click, and
        // performClick toggles the box instead.
        if (child is CheckBox) {
            child.isClickable = false
            child.isFocusable = false
        }
    }

    override fun performClick(): Boolean {
        checkBox?.toggle()
        if (isEditable) input?.requestFocus()
        return super.performClick()
    }
}
