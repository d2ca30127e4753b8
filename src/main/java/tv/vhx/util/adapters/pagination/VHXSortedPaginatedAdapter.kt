package tv.vhx.util.adapters.pagination

import androidx.recyclerview.widget.RecyclerView

/**
 * A paginated adapter whose items show in the order of [comparator] when one is set, else in
 * page order.
 */
abstract class VHXSortedPaginatedAdapter<T, VH : RecyclerView.ViewHolder> : PaginatedAdapter<T, VH>() {

    var comparator: Comparator<in T>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Sorted anew on each read into a new list, so the page order underneath is left as it was.
     */
    override val items: List<T>
        get() = comparator?.let { super.items.sortedWith(it) } ?: super.items
}
