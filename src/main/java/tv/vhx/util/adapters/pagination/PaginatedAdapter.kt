package tv.vhx.util.adapters.pagination

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that asks for its items a page at a time: the first page once attached to a
 * list, the next whenever the list is scrolled to its end, until [totalItems] are loaded.
 */
abstract class PaginatedAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    sealed class State {
        object Idle : State()
        object Loading : State()
        object Failed : State()
        object Complete : State()
    }

    /** One page asked of the subclass; it answers with [success] or [failed]. */
    class PageRequest<T>(val page: Int, private val adapter: PaginatedAdapter<T, *>, private val generation: Int) {
        /**
         * The generation is fixed when the request is made, so an answer after reset or detach is
         * dropped.
         */
        fun success(items: List<T>) = adapter.onPageLoaded(this, items, generation)
        fun failed() = adapter.onPageFailed(this, generation)
    }

    var state: State = State.Idle
        private set

    /** The number of items on the server, -1 until the first page says. */
    abstract var totalItems: Int

    /** The items loaded so far, in page order. */
    open val items: List<T> get() = pages.values.flatten()

    private val pages = sortedMapOf<Int, List<T>>()
    private var generation = 0
    private var recyclerView: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // canScrollVertically(1) is false once the list is at its bottom edge.
            if (!recyclerView.canScrollVertically(1)) loadNextPage()
        }
    }

    abstract fun executePageRequest(pageRequest: PageRequest<T>)

    /** A page request failed or got no answer: the list is offline. */
    abstract fun onRequestTimeout(pageRequest: PageRequest<T>)

    abstract fun notifyPageUpdate(page: Int, startIndex: Int, size: Int)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
        // Only the first attach loads; a later attach with pages keeps them.
        if (pages.isEmpty()) loadNextPage()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(scrollListener)
        this.recyclerView = null
        // Answers to requests in flight are dropped; a later attach asks again.
        if (state == State.Loading) {
            // Bumping the generation makes the request in flight stale; Idle lets the next attach
            // or scroll ask for the page again.
            generation++
            state = State.Idle
        }
    }

    /** Forgets every page and loads the first again. */
    open fun reset() {
        // The generation goes up before the pages clear, so an answer already on its way cannot
        // repopulate the list.
        generation++
        pages.clear()
        totalItems = -1
        state = State.Idle
        notifyDataSetChanged()
        loadNextPage()
    }

    fun loadNextPage() {
        // Failed is not blocked, so scrolling again retries the same page, because the page map
        // did not change.
        if (state == State.Loading || state == State.Complete) return
        state = State.Loading
        // Pages are numbered from 1; after pages 1 and 2 the next request is 3.
        val page = (if (pages.isEmpty()) 0 else pages.lastKey()) + 1
        // Reported with size 0 to mark the page as loading at the end of the list.
        notifyPageUpdate(page, items.size, 0)
        executePageRequest(PageRequest(page, this, generation))
    }

    private fun onPageLoaded(request: PageRequest<T>, pageItems: List<T>, generation: Int) {
        if (generation != this.generation) return
        val startIndex = items.size
        pages[request.page] = pageItems
        // totalItems must be set before success is called: while it is -1, any page completes the
        // list.
        state = if (pageItems.isEmpty() || items.size >= totalItems) State.Complete else State.Idle
        notifyPageUpdate(request.page, startIndex, pageItems.size)
        // A page that doesn't fill the list can't be scrolled to its end: the next one comes now.
        recyclerView?.post { if (recyclerView?.canScrollVertically(1) == false) loadNextPage() }
    }

    private fun onPageFailed(request: PageRequest<T>, generation: Int) {
        if (generation != this.generation) return
        // Failed stops automatic loading until loadNextPage is called again.
        state = State.Failed
        notifyPageUpdate(request.page, items.size, 0)
        onRequestTimeout(request)
    }
}
