/*
 * Resets the search on tap: it clears the stored and shown query, drops focus and shows
 * suggestions.
 */
package tv.vhx.search

import android.view.View
import androidx.appcompat.widget.SearchView

class SearchClearClickListener(private val button: View, private val delayMillis: Long, private val searchView: SearchView, private val fragment: SearchFragment) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        // The button stays disabled for delayMillis, which blocks repeated taps.
        button.isEnabled = false
        button.postDelayed({ button.isEnabled = true }, delayMillis)
        fragment.lastQuery = ""
        searchView.setQuery("", false)
        searchView.clearFocus()
        fragment.showSuggestionLayout()
    }
}
