/*
 * Shows the downloaded videos in a list and keeps that list in step with the offline database.
 * Loading deletes expired purchases first, then reads every offline video into the adapter, and
 * the loading flag stops a second load while one is running. A database observer, the return to
 * the foreground and the creation of the view all start a load. Work tied to the fragment's
 * lifetime goes into one composite that is cleared on stop. The list load is held apart in its own
 * disposable, which is disposed only when the app enters the background.
 */
package tv.vhx.lists.offline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.extension.addToContainer
import tv.vhx.extension.debugLog
import tv.vhx.home.HomeTabBarFragment
import tv.vhx.tvod.PurchaseManager
import tv.vhx.ui.subscription.LaunchAnimation
import tv.vhx.ui.subscription.LaunchOptions
import tv.vhx.util.SafeLinearLayoutManager
import tv.vhx.util.download.manager.DLManager
import tv.vhx.util.download.manager.getOfflineContentApi
import tv.vhx.video.VideoDetailFragment

class OfflineListFragment: BaseFragment(), OfflineVideoAdapter.ActionListener
{
    // region -- Private Variables
    private val adapter: OfflineVideoAdapter by lazy { OfflineVideoAdapter(this) }
    // Lazy lookup that dereferences the fragment view with !!, so it may only be used once
    // onCreateView has returned a view; the first use is in onViewCreated.
    private val recyclerView: RecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.video_recycler_view) }
    private val swipeRefreshLayout: SwipeRefreshLayout by lazy { view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout) }
    private val compositeDisposable = CompositeDisposable()
    private var refreshDisposable: Disposable? = null
    // True from subscription until success, error or dispose, which is how loadContent skips
    // overlapping requests.
    private val isLoadingContent = AtomicBoolean(false)
    // endregion

    // region -- Life Cycle
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // License refresh runs only while a context is attached; its subscription is added to the
        // composite, so clearing it in onStop disposes a refresh that is still running.
        context?.let { context ->
            compositeDisposable.add(
                DLManager.updateLicenses(context)
                    .subscribe({
                        debugLog("Licenses successfully updated")
                    }, {
                        debugLog("Failed while updating licenses", it)
                    })
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        return inflater.inflate(R.layout.fragment_video_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh is off; reloads come only from the database observer and from foreground
        // events.
        swipeRefreshLayout.isEnabled = false
        recyclerView.layoutManager = SafeLinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter

        loadContent()
        getOfflineContentApi().getAllAsLiveData()
            .observe(
                viewLifecycleOwner,
                Observer<List<OfflineVideo>>{ newList ->
                    // We are monitoring the list from the database to see if there were any changes made outside of the context of this fragment
                    if (newList.size != adapter.itemCount || adapter.getItemId(0) == R.layout.empty_list_layout.toLong()) {
                        loadContent()
                    }
                }
            )
    }

    override fun onStop()
    {
        super.onStop()
        // clear rather than dispose keeps the composite usable for later subscriptions;
        // refreshDisposable is not in it and survives stop.
        compositeDisposable.clear()
    }

    override fun onEnteredForeground()
    {
        super.onEnteredForeground()
        // Calls that arrive while a load is already running are ignored by the flag check.
        loadContent()
    }

    override fun onEnteredBackground()
    {
        super.onEnteredBackground()
        // Disposing mid-load skips both callbacks; the loading flag is reset on dispose.
        refreshDisposable?.dispose()
    }
    // endregion

    // region -- Lifecycle Events
    override fun onItemSelected(view: View, position: Int, vhxId: Long)
    {
        // Fetch updated purchase info
        VimeoOTTApiClient.PurchaseApiClient.getPurchaseInfosForVideo(vhxId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { purchaseInfos ->
                val video = purchaseInfos.find { it.vimeoId == vhxId }
                // If no match is found, this falls back to the passed id, an empty base URL and
                // null purchase infos.
                VideoDetailFragment.newInstance(
                    id = video?.vhxId ?: vhxId,
                    baseUrl = video?.baseUrl ?: "",
                    purchaseInfos = video?.let { arrayListOf(it) }
                )
            }
            .subscribeBy(
                onError = {
                    debugLog("Error", it)
                },
                onSuccess = {
                    homeActivity?.navigateToFragment(it, vhxId.toString(), view.findViewById(R.id.offline_video_thumb))
                }
            )
            .addToContainer(compositeDisposable)
    }

    override fun deleteItem(position: Int, videoId: Long)
    {
        // Only the adapter row at this position is removed here.
        adapter.remove(position)
    }

    override fun onSignUpBtnClicked()
    {
        homeActivity?.launchSubscriptionGate(LaunchOptions(launchAnimation = LaunchAnimation.SLIDE))
    }

    override fun onExploreBtnClicked()
    {
        homeActivity?.selectTab(HomeTabBarFragment.HomeTabBarItem.BROWSE)
    }

    private fun loadContent()
    {
        if (!isLoadingContent.get()) {
            // doOnSubscribe sits below subscribeOn, so the flag is set on the calling thread
            // before subscribeBy returns.
            refreshDisposable = PurchaseManager.deleteExpiredPurchases()
                .andThen(getOfflineContentApi().getAllVideos())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    isLoadingContent.set(true)
                }
                .doOnDispose { isLoadingContent.set(false) }
                .subscribeBy(
                    onError = {
                        debugLog("Error getting content", it)
                        isLoadingContent.set(false)
                    },
                    onSuccess = {
                        adapter.setData(it)
                        isLoadingContent.set(false)
                    }
                )
        }
    }

    override fun onBackPressed(): Boolean {
        // Returning false leaves back presses unhandled by this fragment.
        return false
    }

    // endregion
}
