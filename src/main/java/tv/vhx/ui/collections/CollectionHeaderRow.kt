/*
 * A header row for collection screens with a title and an optional sort button. The row inflates
 * its own layout in init. After that, the two callback properties switch features on when given an
 * action and off when given null. Each click listener disables its view for one second, so repeat
 * taps in that window are ignored.
 */
package tv.vhx.ui.collections

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.util.Device
import tv.vhx.util.ui.theme.ThemeManager

class CollectionHeaderRow @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val headerTextView: TextView

    private val headerSortButton: View

    var title: String?
        get() = headerTextView.text?.toString()
        set(value) {
            headerTextView.setText(value)
        }

    /**
     * A non-null action puts a dropdown caret at the end of the title and makes the title
     * clickable; null clears both the caret and the listener.
     */
    var onTitleDropdownAction: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                headerTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, ThemeManager.getAttributeDrawable(context, R.attr.dropDownCaretDrawable)), null)
                val doubleClickThrottleDelay = TimeUnit.SECONDS.toMillis(1)
                headerTextView.setOnClickListener {
                    // The view is disabled before value() runs and re-enabled after 1000 ms, so a
                    // second tap within that second does nothing.
                    headerTextView.isEnabled = false
                    headerTextView.postDelayed({ headerTextView.isEnabled = true }, doubleClickThrottleDelay)
                    value()
                }
            } else {
                headerTextView.setCompoundDrawables(null, null, null, null)
                headerTextView.setOnClickListener(null)
            }
        }

    /**
     * A non-null action shows the sort button; null hides it with GONE, so it takes no layout
     * space.
     */
    var onSortButtonAction: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                headerSortButton.visibility = View.VISIBLE
                val doubleClickThrottleDelay = TimeUnit.SECONDS.toMillis(1)
                headerSortButton.setOnClickListener {
                    headerSortButton.isEnabled = false
                    headerSortButton.postDelayed({ headerSortButton.isEnabled = true }, doubleClickThrottleDelay)
                    value()
                }
            } else {
                headerSortButton.visibility = View.GONE
                headerSortButton.setOnClickListener(null)
            }
        }

    init {
        // Inflating into this view must come first, because the findViewById calls below look up
        // children of the inflated layout.
        View.inflate(context, R.layout.collection_header_row, this)
        headerTextView = findViewById(R.id.collection_select_button)
        headerSortButton = findViewById(R.id.collection_sort_button)

        // Tablets get the tablet browse padding and every other device type gets the phone
        // padding; only left and right change, and top and bottom keep their current values.
        val headerHorizontalPadding = when (Device.type) {
            Device.Type.TABLET -> { resources.getDimensionPixelSize(R.dimen.tablet_browse_padding) }
            else -> { resources.getDimensionPixelSize(R.dimen.phone_browse_padding) }
        }
        findViewById<View>(R.id.collection_header_content)?.apply {
            setPadding(headerHorizontalPadding, paddingTop, headerHorizontalPadding, paddingBottom)
        }
    }
}
