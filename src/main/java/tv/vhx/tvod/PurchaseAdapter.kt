/*
 * Feeds a RecyclerView for one purchase: a header row at position 0, then the purchase's items
 * (extra files or programs), then a loading row while a page is in flight. Pages come from the
 * purchase API through the paginated base class and are delivered on the main thread. The header
 * view is built once and reused, and header actions, item taps and timeouts all reach the caller
 * as PurchaseActionType callbacks.
 */
package tv.vhx.tvod

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.api.analytics.Screen
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.ExtraFile
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.collection.ExtraFileViewHolder
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.extension.addToContainer
import tv.vhx.extension.asInt
import tv.vhx.extension.debugLog
import tv.vhx.extension.inflate
import tv.vhx.ui.collections.CollectionDetailView
import tv.vhx.util.Device
import tv.vhx.util.adapters.pagination.PaginatedAdapter
import tv.vhx.util.adapters.pagination.VHXSortedPaginatedAdapter

class PurchaseAdapter(private val purchase: Purchase): VHXSortedPaginatedAdapter<Item, RecyclerView.ViewHolder>() {

    var onPurchaseActionListener: ((PurchaseActionType) -> Unit)? = null

    var onFetchItemsSuccess: (() -> Unit)? = null

    private var collectionDetailView: CollectionDetailView? = null

    private val disposables = CompositeDisposable()

    private val isLoading: Boolean get() = state is PaginatedAdapter.State.Loading
    /**
     * With no items the loader takes position 0; otherwise it sits after the header and items, so
     * 3 items give index 4, and -1 means no loader row.
     */
    private val loadingIndex: Int get() = if (isLoading) {
        if (items.isEmpty()) 0 else items.size + 1
    } else {
        -1
    }

    override var totalItems: Int = -1

    /**
     * Null until the header row has been created by onCreateViewHolder.
     */
    val purchaseButtonText: String? get() = collectionDetailView?.getPurchaseButtonText()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Loading cell
            CELL_LOADING -> LoaderViewHolder(parent.inflate(viewType))

            // Row header
            CELL_INFO -> {
                // The header view is created once and kept in collectionDetailView, so later
                // header view holders reuse the same view and its listeners.
                val collectionInfoView = collectionDetailView ?: CollectionDetailView(parent.context).also {
                    it.item = purchase
                    it.onActionListener = { actionType ->
                        when (actionType) {
                            is CollectionDetailView.ActionType.Purchase -> onPurchaseActionListener?.invoke(PurchaseActionType.Purchase(actionType.buyInApp, actionType.rentInApp))
                            is CollectionDetailView.ActionType.ResumeRegistration -> onPurchaseActionListener?.invoke(PurchaseActionType.ResumeRegistration)
                            is CollectionDetailView.ActionType.StartWatching -> onPurchaseActionListener?.invoke(PurchaseActionType.SelectedItem(null, 0, actionType.watchList))
                            else -> Unit
                        }
                    }
                    // Compares the access flag stored in preferences with the server response,
                    // treating a null response flag as false, and only on a mismatch stores the
                    // new value and rebinds every row.
                    it.accessResponseListener = { purchaseWithAccess ->
                        val hasAccess = PurchaseManager.hasAccess(purchase.id)
                        val hasAccessResponse = purchaseWithAccess.hasAccess ?: false

                        if (hasAccess != hasAccessResponse) {
                            PurchaseManager.setHasAccessFor(purchase, hasAccessResponse)

                            notifyDataSetChanged()
                        }
                    }

                    collectionDetailView = it
                }

                PurchaseInfoViewHolder(collectionInfoView)
            }

            // Extra Files
            FILE_CELL -> ExtraFileViewHolder(parent.inflate(FILE_CELL), Screen.COLLECTION_DETAIL) {
                // Asks the header view to show the purchase dialog; nothing happens if the header
                // has not been created yet.
                this.triggerPurchaseDialog()
            }

            // Items
            else -> VHXListItemHolder(parent.inflate(viewType), purchase.id, Screen.COLLECTION_DETAIL)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is VHXListItemHolder -> {
                // The subtracted amount is the number of rows before the items, which is 1 for the
                // header whenever items exist, so position 3 maps to item 2.
                val adjustedPosition = position - (itemCount - (if (isLoading) 1 else 0) - items.size)
                val item = items.getOrNull(adjustedPosition) ?: return

                // The second argument tells the holder whether this is the last item.
                holder.bind(item, adjustedPosition == (items.size - 1), purchase.id)
                holder.itemView.tag = adjustedPosition

                // Notify selected item
                holder.setOnItemActionCallback {
                    if (it is VHXListItemHolder.ItemAction.Selected) {
                        // The index is looked up at tap time from the tapped item, giving -1 (and
                        // a null SelectedItem.item) if it is no longer in the list.
                        onPurchaseActionListener?.invoke(PurchaseActionType.SelectedItem(holder.itemView, items.indexOf(it.item), items))
                    }
                }
            }

            is ExtraFileViewHolder -> {
                val adjustedPosition = position - (itemCount - (if (isLoading) 1 else 0) - items.size)
                val item = items.getOrNull(adjustedPosition)

                if (item is ExtraFile) {
                    holder.bind(item, purchaseId = purchase.id)
                }
            }
        }
    }

    /**
     * One header row plus the items when any exist, plus one loader row while loading: 3 items
     * while loading give 5, and no items while loading give 1.
     */
    override fun getItemCount(): Int = (if (items.isEmpty()) 0 else (items.size + 1)) + asInt(loadingIndex >= 0)

    override fun getItemViewType(position: Int): Int = when {

        // Loading
        position == loadingIndex -> CELL_LOADING

        // Header
        position == 0 -> CELL_INFO

        // Item index, skipping the header and the loading cell
        else -> {
            // Same offset as in onBindViewHolder: with 3 items and a loader the count is 5, so 5 -
            // 1 - 3 = 1 and position 1 maps to item 0.
            val itemPosition = position - (itemCount + (if (isLoading) {
                -1
            } else {
                0
            }) - items.size)

            // Extra files get their own row layout; other items pick the tablet or phone layout
            // from the device type.
            when (items[itemPosition]) {
                // Extra file
                is ExtraFile -> FILE_CELL
                // Regular program
                else -> when (Device.type) {
                    Device.Type.TABLET -> CELL_TABLET
                    else -> CELL
                }
            }
        }
    }

    override fun executePageRequest(pageRequest: PaginatedAdapter.PageRequest<Item>) {
        // Fetches the requested page for this purchase and reports the outcome back to
        // pageRequest.
        val disposable = VimeoOTTApiClient.PurchaseApiClient.items(purchase.id, page = pageRequest.page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { error ->
                            debugLog(this, error.message ?: "")

                            pageRequest.failed()
                        },
                        onSuccess = {items ->
                            totalItems = items.total

                            var pageItems: List<Item>? = items.items

                            if (items.total > 0 && items.items.isEmpty()) pageItems = null
                            pageItems?.let {
                                // Invoked only when the server reports zero or fewer items in
                                // total; otherwise only the page is delivered. A page that comes
                                // back empty while the total is positive is not delivered.
                                if (items.total <= 0) {
                                    onFetchItemsSuccess?.invoke()
                                }
                                pageRequest.success(it)
                            }
                        }
                )

        // Kept in the container so the request can be cancelled when the adapter is detached.
        disposable.addToContainer(disposables)
    }

    override fun onRequestTimeout(pageRequest: PaginatedAdapter.PageRequest<Item>) {
        // A timed-out page is reported to the listener as a network error.
        onPurchaseActionListener?.invoke(PurchaseActionType.NetworkError)
    }

    override fun notifyPageUpdate(page: Int, startIndex: Int, size: Int) {
        // Ignores the page range and rebinds every row, header and loader included.
        notifyDataSetChanged()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // Cancels pending page requests; clear keeps the container usable if the adapter is
        // attached again.
        disposables.clear()
    }

    fun refreshPurchaseInfoLayout() {
        // Refreshes the header's buttons, for example after access or purchase state changes;
        // no-op before the header exists.
        collectionDetailView?.setUpDynamicButtons()
    }

    fun getSpanSize(pos: Int, columnCount: Int): Int {
        // The loading row and the header fill a whole grid line, and every other row takes one column.
        return if (getItemViewType(pos) == CELL_LOADING || getItemViewType(pos) == CELL_INFO) columnCount else 1
    }

    fun triggerPurchaseDialog() {
        collectionDetailView?.triggerPurchaseDialog()
    }

    // region Companion

    companion object {

        /**
         * Layout resource ids serve as view types, which lets onCreateViewHolder inflate the
         * loading cell straight from viewType.
         */
        private val CELL = R.layout.phone_collection_item_layout
        private val CELL_TABLET = R.layout.tablet_collection_item_layout
        private val CELL_LOADING = R.layout.cell_loading
        private val FILE_CELL = R.layout.row_extra_file
        private val CELL_INFO = R.layout.collection_detail_view
    }

    // endregion
}
