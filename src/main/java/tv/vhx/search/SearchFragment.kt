/*
 * Runs the Search tab: text typed in the search view starts a search on the branded product's API,
 * and the screen switches between results, a message and the suggestion layout. lastQuery and the
 * one search subscription are shared state. A new query disposes the previous request, and a reply
 * is shown only while its query still equals lastQuery, so a slow older reply cannot replace newer
 * results. Tapping a result opens a collection screen or a video detail screen through the home
 * activity.
 */
package tv.vhx.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.branded.getBrandedProductApiClient
import tv.vhx.collection.CollectionFragment
import tv.vhx.util.SafeLinearLayoutManager
import tv.vhx.video.VideoDetailFragment
import java.util.concurrent.TimeUnit

/** The Search tab: the collections and videos whose name or tags match what is typed. */
class SearchFragment : BaseFragment() {

    /** The query whose results show; empty while the suggestion shows. */
    var lastQuery = ""

    /**
     * The sealed result has one subclass, Selected, so this check passes for every result that
     * arrives.
     */
    private val adapter = SearchAdapter { result ->
        if (result is SearchAdapter.SearchItemSelectedResult.Selected) open(result)
    }
    private var search: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflate(inflater, R.layout.fragment_search, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.search_results).apply {
            layoutManager = SafeLinearLayoutManager(context)
            adapter = this@SearchFragment.adapter
        }
        val searchView = view.findViewById<SearchView>(R.id.search_view)
        val clear = view.findViewById<View>(R.id.search_clear_button)
        clear.setOnClickListener(SearchClearClickListener(clear, TimeUnit.SECONDS.toMillis(1), searchView, this))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // A submit takes the same path as a change, and the lastQuery check in search then
            // drops a repeat of text that was already searched.
            override fun onQueryTextSubmit(query: String) = onQueryTextChange(query)

            override fun onQueryTextChange(query: String): Boolean {
                // Blank text (empty or only spaces) goes back to suggestions instead of sending a
                // query.
                if (query.isBlank()) showSuggestionLayout() else search(query)
                return true
            }
        })
        // The screen starts on suggestions, which also clears lastQuery.
        showSuggestionLayout()
    }

    private fun search(query: String) {
        if (query == lastQuery) return
        lastQuery = query
        // Disposing the older request stops its callbacks, so only the newest query can update the
        // screen.
        search?.dispose()
        // A failure clears lastQuery so that typing the same text again retries. A success shows
        // results only if no newer query has replaced this one.
        search = VimeoOTTApiClient.getBrandedProductApiClient().search(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    lastQuery = ""
                    showResults(emptyList(), getString(R.string.general_content_load_title_error))
                }, onSuccess = {
                    if (query == lastQuery) showResults(it.items, getString(R.string.search_no_results_text, query))
                })
    }

    private fun showResults(items: List<tv.vhx.api.models.item.Item>, noResults: String) {
        adapter.items = items
        findViewById<View>(R.id.search_suggestion_layout)?.visibility = View.GONE
        // With no items the list hides and the message shows instead, both for an empty reply and
        // for an error.
        findViewById<View>(R.id.search_results)?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.search_no_results)?.apply {
            text = noResults
            visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** Shows what can be searched for, in place of any results. */
    fun showSuggestionLayout() {
        search?.dispose()
        lastQuery = ""
        adapter.items = emptyList()
        findViewById<View>(R.id.search_suggestion_layout)?.visibility = View.VISIBLE
        findViewById<View>(R.id.search_results)?.visibility = View.GONE
        findViewById<View>(R.id.search_no_results)?.visibility = View.GONE
    }

    private fun open(result: SearchAdapter.SearchItemSelectedResult.Selected) {
        val fragment = when (val item = result.item) {
            is Collection -> CollectionFragment.newInstance(item)
            is Purchase -> CollectionFragment.newInstance(item)
            else -> VideoDetailFragment.newInstance(item.id)
        }
        // The item id is the navigation tag, and the row's thumbnail is passed with it; the holder
        // gave that thumbnail a transition name built from the item id.
        homeActivity?.navigateToFragment(fragment, result.item.id.toString(), result.view.findViewById(R.id.item_thumb))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending request so that its callback cannot touch a destroyed view.
        search?.dispose()
    }
}
