/*
 * Feeds search results to a list: each row is inflated from the phone collection item layout and
 * given the selection callback, and binding a position hands that row's item to its holder.
 */
package tv.vhx.search

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.R
import tv.vhx.api.models.item.Item
import tv.vhx.extension.inflate

/** The results of a search. */
class SearchAdapter(private val onSearchItemSelected: (SearchItemSelectedResult) -> Unit) : RecyclerView.Adapter<SearchHolder>() {

    sealed class SearchItemSelectedResult {
        class Selected(val view: View, val item: Item) : SearchItemSelectedResult()
    }

    /**
     * Assigning a new list redraws every row, because no per-item difference is computed.
     */
    var items: List<Item> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SearchHolder(parent.inflate(R.layout.phone_collection_item_layout)).also { it.onSearchItemSelectedListener = onSearchItemSelected }

    override fun onBindViewHolder(holder: SearchHolder, position: Int) = holder.bind(items[position])
}
