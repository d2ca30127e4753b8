/*
 * Shows one search result row. bind sets the name and thumbnail, gives the thumbnail a transition
 * name built from the item id, and installs a click listener made with a one-second interval, this
 * holder and the item.
 */
package tv.vhx.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.R
import tv.vhx.api.models.item.Item
import tv.vhx.util.imaging.ImageHelper
import java.util.concurrent.TimeUnit

/** A search result: its thumbnail and name; a tap selects it. */
class SearchHolder(view: View) : RecyclerView.ViewHolder(view) {

    var onSearchItemSelectedListener: ((SearchAdapter.SearchItemSelectedResult) -> Unit)? = null

    fun bind(item: Item) {
        itemView.findViewById<TextView>(R.id.item_title).text = item.name
        val thumb = itemView.findViewById<ImageView>(R.id.item_thumb)
        thumb.transitionName = "search_thumb_${item.id}"
        ImageHelper.load(thumb, item.thumbnail?.medium)
        itemView.setOnClickListener(SearchHolderBindItemClickListener(itemView, TimeUnit.SECONDS.toMillis(1), this, item))
    }
}
