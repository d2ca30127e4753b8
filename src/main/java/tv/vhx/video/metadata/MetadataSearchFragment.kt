/*
 * Shows the items that carry one tag and opens the collection or video screen for a tapped item.
 * The request is a cached Single kept in `results`. A caller can start it through startObserving
 * before the view exists, and onViewCreated later subscribes to the same answer. If nobody started
 * it first, onViewCreated starts it itself. Both subscriptions go into one CompositeDisposable
 * that is cleared in onDestroy. The tag name and an optional parent id travel in the arguments
 * bundle, and the title, the request and every row holder read them from there.
 */
package tv.vhx.video.metadata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.api.analytics.Screen
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Metadata
import tv.vhx.branded.getBrandedProductApiClient
import tv.vhx.collection.CollectionFragment
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.extension.inflate
import tv.vhx.video.VideoDetailFragment

/** The items that carry a tag, shown over the screen where the tag was tapped. */
class MetadataSearchFragment : BaseFragment() {

    companion object {
        private const val TAG_EXTRA = "metadata.tag"
        private const val PARENT_ID_EXTRA = "metadata.parent.id"

        /**
         * Only a Metadata.Tag supplies a name; any other kind of metadata stores a null tag. The
         * parent id is put only when one is given.
         */
        fun newInstance(metadata: Metadata, parentId: Long?) = MetadataSearchFragment().apply {
            arguments = Bundle().apply {
                putString(TAG_EXTRA, (metadata as? Metadata.Tag)?.name)
                parentId?.let { putLong(PARENT_ID_EXTRA, it) }
            }
        }
    }

    /**
     * Null until startObserving runs. onViewCreated relies on it being set after its own null
     * check.
     */
    private var results: Single<List<Item>>? = null
    private val disposables = CompositeDisposable()

    /** Asks the server for the tagged items now, before the screen shows. */
    fun startObserving() {
        val tag = requireArguments().getString(TAG_EXTRA).orEmpty()
        // cache() makes every later subscriber share this one request and replay its items or its
        // error, so the view's subscription does not fetch again.
        results = VimeoOTTApiClient.getBrandedProductApiClient().taggedItems(tag).map { it.items }.cache()
        // This empty subscription only starts the request now. Its error handler does nothing
        // because the cached error is replayed to the view's subscriber.
        results?.subscribe({}, {})?.addTo(disposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflate(inflater, R.layout.fragment_metadata_search, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.metadata_search_title).text = requireArguments().getString(TAG_EXTRA)
        val list = view.findViewById<RecyclerView>(R.id.metadata_search_results)
        list.layoutManager = LinearLayoutManager(context)
        // Covers the case where no caller started the request before the view was built, so the !!
        // on the next line holds.
        if (results == null) startObserving()
        // The result is moved to the main thread before views are touched. An error replaces the
        // title with the load-error string, and success installs a new adapter over the list.
        results!!.observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { view.findViewById<TextView>(R.id.metadata_search_title).setText(R.string.general_content_load_title_error) },
                        onSuccess = { list.adapter = ResultsAdapter(it) })
                .addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    private fun open(item: Item, view: View) {
        // Any Collection opens the collection screen, and every other item is opened as a video by
        // its id. The home activity receives the id as a string and the row's thumbnail view, and
        // nothing happens if there is no home activity.
        val fragment = if (item is Collection) CollectionFragment.newInstance(item) else VideoDetailFragment.newInstance(item.id)
        homeActivity?.navigateToFragment(fragment, item.id.toString(), view.findViewById(R.id.item_thumb))
    }

    private inner class ResultsAdapter(private val items: List<Item>) : RecyclerView.Adapter<VHXListItemHolder>() {
        override fun getItemCount() = items.size

        /**
         * Every row uses the phone collection item layout and is told the parent id from the
         * arguments and the collection detail screen.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                VHXListItemHolder(parent.inflate(R.layout.phone_collection_item_layout), arguments?.getLong(PARENT_ID_EXTRA), Screen.COLLECTION_DETAIL)

        override fun onBindViewHolder(holder: VHXListItemHolder, position: Int) {
            // The second flag is true only for the final row, e.g. position 2 of 3 items. The
            // callback is set again on each bind, so a recycled holder opens the item it shows
            // now.
            holder.bind(items[position], position == items.size - 1, arguments?.getLong(PARENT_ID_EXTRA))
            holder.setOnItemActionCallback { if (it is VHXListItemHolder.ItemAction.Selected) open(it.item, holder.itemView) }
        }
    }
}
