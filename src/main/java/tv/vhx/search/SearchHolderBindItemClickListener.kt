/*
 * Handles a tap on a search result. It disables targetView, re-enables it after delayMillis, and
 * passes the holder's itemView and the bound item to the holder's selection callback, if one is
 * set.
 */
package tv.vhx.search

import android.view.View
import tv.vhx.api.models.item.Item

class SearchHolderBindItemClickListener(
    private val targetView: View,
    private val delayMillis: Long,
    private val holder: SearchHolder,
    private val item: Item
) : View.OnClickListener {
    override fun onClick(v: View?) {
        targetView.isEnabled = false
        targetView.postDelayed({ targetView.isEnabled = true }, delayMillis)
        holder.onSearchItemSelectedListener?.invoke(
            SearchAdapter.SearchItemSelectedResult.Selected(
                holder.itemView,
                item
            )
        )
    }

}
