/*
 * Fills a collection screen's list with header rows, paged items and a loading row, fetching each
 * page the paginated base asks for from the product's API. The headers depend on the mode. A
 * category gets a sortable header row. A series gets the detail view, plus a season picker row
 * once a season is chosen. Anything else gets only the detail view. Every item position is shifted
 * by the header count. Taps, permission prompts and timeouts leave through the collection action
 * listener.
 */
package tv.vhx.ui.collections

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.api.analytics.Screen
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionType
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.ItemsPage
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.extension.inflate
import tv.vhx.tvod.LoaderViewHolder
import tv.vhx.util.Device
import tv.vhx.util.adapters.pagination.PaginatedAdapter
import tv.vhx.util.adapters.pagination.VHXSortedPaginatedAdapter

/**
 * The rows of a collection screen, a page of items at a time. A detail screen starts with the
 * collection's header (description and buttons); a series then shows its season picker and the
 * chosen season's items; a grid starts with a header row whose button sorts the items.
 */
class CollectionAdapter(product: Product?,
                        private val collection: Collection,
                        private val isCategory: Boolean,
                        private val seasonId: Long?) : VHXSortedPaginatedAdapter<Item, RecyclerView.ViewHolder>() {

    private val api = VimeoOTTApiClient.product(product)
    private val disposables = CompositeDisposable()

    private var collectionActionListener: ((CollectionActionType) -> Unit)? = null
    val onCollectionActionListener get() = collectionActionListener
    private var onFetchItemsSuccess: (() -> Unit)? = null

    private var detailView: CollectionDetailView? = null
    private var seasons: List<Collection>? = null
    private var season: Collection? = null

    /**
     * Stays -1 until a page reply sets it from that reply's total.
     */
    override var totalItems: Int = -1

    /**
     * A category screen is never treated as a series, whatever its collection type is.
     */
    private val isSeries get() = !isCategory && collection.type == CollectionType.SERIES
    private val headerTypes: List<Int> get() = when {
        isCategory -> listOf(HEADER_ROW)
        // The season row appears only after seasons() has chosen a season, so the header count
        // grows from one to two at that point.
        isSeries && season != null -> listOf(DETAIL, HEADER_ROW)
        else -> listOf(DETAIL)
    }
    private val isLoading get() = state is PaginatedAdapter.State.Loading

    fun setOnCollectionActionListener(listener: (CollectionActionType) -> Unit) {
        collectionActionListener = listener
    }

    fun setOnFetchItemsSuccess(listener: () -> Unit) {
        onFetchItemsSuccess = listener
    }

    /**
     * Example: a series with a chosen season, 10 items, while loading, gives 2 + 10 + 1 = 13 rows.
     */
    override fun getItemCount(): Int = headerTypes.size + items.size + (if (isLoading) 1 else 0)

    override fun getItemViewType(position: Int): Int = when {
        position < headerTypes.size -> headerTypes[position]
        // A position past the headers and items can only be the loading row, which the count
        // includes only while loading.
        position - headerTypes.size < items.size -> if (Device.type == Device.Type.TABLET) CELL_TABLET else CELL
        else -> CELL_LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // The detail view is built once and kept in detailView, so a recreated holder reuses the
        // same view and its listener.
        DETAIL -> object : RecyclerView.ViewHolder(detailView ?: CollectionDetailView(parent.context).also { view ->
            view.item = collection
            view.onActionListener = { action ->
                when (action) {
                    is CollectionDetailView.ActionType.StartWatching -> action.watchList.firstOrNull()?.let {
                        // Start watching plays the first entry of the watch list at once, with the
                        // collection as parent. An empty list sends nothing.
                        collectionActionListener?.invoke(CollectionActionType.SelectedItem(it, null, true, collection.id))
                    }
                    is CollectionDetailView.ActionType.PermissionRequired -> collectionActionListener?.invoke(CollectionActionType.PermissionRequired)
                    else -> Unit
                }
            }
            detailView = view
        }) {}
        HEADER_ROW -> object : RecyclerView.ViewHolder(CollectionHeaderRow(parent.context)) {}
        CELL_LOADING -> LoaderViewHolder(parent.inflate(viewType))
        else -> VHXListItemHolder(parent.inflate(viewType), collection.id, Screen.COLLECTION_DETAIL)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        when {
            // Order matters here: a series' header row shows the season name and the picker, and
            // only other header rows reach the next case, which shows the collection name and the
            // sort button.
            itemView is CollectionHeaderRow && isSeries -> itemView.apply {
                title = season?.name
                onTitleDropdownAction = { showSeasonPicker(context) }
            }
            itemView is CollectionHeaderRow -> itemView.apply {
                title = collection.name
                onSortButtonAction = { showSortDialog(context) }
            }
            holder is VHXListItemHolder -> {
                // Items are indexed after the headers. The second argument tells whether this is
                // the last item, and the parent id is the season's when one is chosen.
                val item = items[position - headerTypes.size]
                holder.bind(item, position - headerTypes.size == items.size - 1, season?.id ?: collection.id)
                holder.setOnItemActionCallback {
                    if (it is VHXListItemHolder.ItemAction.Selected) {
                        collectionActionListener?.invoke(CollectionActionType.SelectedItem(it.item, itemView, false, season?.id ?: collection.id))
                    }
                }
            }
        }
    }

    override fun executePageRequest(pageRequest: PaginatedAdapter.PageRequest<Item>) {
        // A series first waits for its seasons so that season is set, then pages the chosen
        // season, or the collection itself if no season exists.
        val page: Single<ItemsPage<Item>> = if (isSeries) {
            seasons().flatMap { api.collection(season?.id ?: collection.id).items(pageRequest.page) }
        } else {
            api.collection(collection.id).items(pageRequest.page)
        }
        // totalItems is set before the page is handed over. A failure only marks the page request
        // as failed.
        page.observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { pageRequest.failed() },
                        onSuccess = {
                            totalItems = it.total
                            onFetchItemsSuccess?.invoke()
                            pageRequest.success(it.items)
                        })
                .addTo(disposables)
    }

    /** A series' seasons, loaded once; the season asked for (else the first) is chosen. */
    private fun seasons(): Single<List<Collection>> = seasons?.let { Single.just(it) }
            ?: api.collection(collection.id).items().map { it.items.filterIsInstance<Collection>() }.toList().map { it.flatten() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { all ->
                        seasons = all
                        // Example: seasonId 7 among seasons with ids 5 and 7 picks the second. An
                        // unknown or null seasonId picks the first, and an empty list leaves
                        // season null.
                        season = all.firstOrNull { it.id == seasonId } ?: all.firstOrNull()
                    }

    private fun showSeasonPicker(context: Context) {
        val all = seasons ?: return
        AlertDialog.Builder(context, R.style.ThemedDialog)
                .setItems(all.map { it.name }.toTypedArray()) { _, which ->
                    season = all[which]
                    // Later page requests read season in executePageRequest, so the new choice
                    // takes effect from the reset onward.
                    reset()
                }
                .show()
    }

    /** Sorts the items by name or back to the collection's own order. */
    fun showSortDialog(context: Context?) {
        context ?: return
        // Only index SORT_BY_NAME (1) sets a name comparator, lowercased so case is ignored. Every
        // other index sets the comparator to null.
        AlertDialog.Builder(context, R.style.ThemedDialog)
                .setTitle(R.string.collection_sort_title)
                .setItems(R.array.collection_sort_options) { _, which ->
                    comparator = if (which == SORT_BY_NAME) compareBy { it.name?.lowercase() } else null
                }
                .show()
    }

    override fun onRequestTimeout(pageRequest: PaginatedAdapter.PageRequest<Item>) {
        // A timed-out page is only reported to the screen as a network error.
        collectionActionListener?.invoke(CollectionActionType.NetworkError)
    }

    override fun notifyPageUpdate(page: Int, startIndex: Int, size: Int) = notifyDataSetChanged()

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Drops pending page and season requests when the list is detached. clear keeps the
        // container usable if the adapter is attached again.
        disposables.clear()
    }

    fun refreshCollectionInfoResumeLayout() {
        detailView?.setUpDynamicButtons()
    }

    /** Headers and the loading row fill a whole grid line; items take one column. */
    fun getSpanSize(pos: Int, columns: Int): Int = if (getItemViewType(pos) == CELL || getItemViewType(pos) == CELL_TABLET) 1 else columns

    companion object {
        private val CELL = R.layout.phone_collection_item_layout
        private val CELL_TABLET = R.layout.tablet_collection_item_layout
        private val CELL_LOADING = R.layout.cell_loading
        private val DETAIL = R.layout.collection_detail_view
        private val HEADER_ROW = R.layout.collection_header_row
        private const val SORT_BY_NAME = 1
    }
}
