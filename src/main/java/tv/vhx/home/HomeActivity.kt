/*
 * Hosts the home screen: one content container where the tab screens sit side by side and other
 * screens are stacked over them, a bottom tab bar, and a splash view that is dismissed after a
 * fixed delay. Tab screens are added once under their tab's enum name and are then only hidden or
 * shown, while pushed screens, links and the subscription gate go on the back stack. Every
 * back-stack change re-checks the sign-in state against wasLoggedIn, so screens hear of a sign-in
 * or sign-out once. The store handler is created in onCreate and is handed the activity's resume,
 * result and destroy callbacks.
 */
package tv.vhx.home

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.BaseFragment
import tv.vhx.ModalBaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.BrandedManager
import tv.vhx.branded.getBrandedProductApiClient
import tv.vhx.browse.BrowseFragment
import tv.vhx.collection.CollectionFragment
import tv.vhx.inapp.SubscriptionHandler
import tv.vhx.inapp.newSubscriptionHandler
import tv.vhx.lists.ListsFragment
import tv.vhx.search.SearchFragment
import tv.vhx.ui.subscription.LaunchOptions
import tv.vhx.ui.subscription.SubscriptionFragment
import tv.vhx.util.download.manager.getOfflineContentApi
import tv.vhx.video.VideoDetailFragment

class HomeActivity : AppCompatActivity() {

    companion object {
        /**
         * Milliseconds, used both as the post delay and as an argument of
         * DismissSplashScreenRunnable, so the splash stays up for 1.5 s after onCreate.
         */
        const val SPLASH_SCREEN_DURATION = 1_500L
        /**
         * Serves as both the fragment tag and the back-stack entry name of the gate, so the gate
         * can be found and popped by one name.
         */
        const val SUBSCRIPTION_FRAGMENT = "SUBSCRIPTION_FRAGMENT"
    }

    /**
     * Null until onCreate runs; the lifecycle forwarding below calls it with ?. for that reason.
     */
    var subscriptionHandler: SubscriptionHandler? = null
        private set

    lateinit var splashScreen: View
        private set

    /**
     * On recreation this is the restored instance found by tag, not a new one, so it stays the
     * same fragment the manager shows.
     */
    lateinit var browseFragment: BrowseFragment
        private set

    private var loadingDialog: Dialog? = null
    /**
     * Only selectTab changes this; visibleTabFragment uses its name as the tag to look up.
     */
    var selectedTab = HomeTabBarFragment.HomeTabBarItem.BROWSE
        private set
    /**
     * Stays null when no tab bar fragment is found, and then updateListsBadge does nothing.
     */
    private var listsBadgeUpdater: ((Boolean) -> Unit)? = null
    /**
     * Null until the first downloads list arrives, which serves as the baseline count.
     */
    private var downloadsCount: Int? = null
    /**
     * Read when the activity is built; notifyIfAuthenticationChanged compares against it and then
     * updates it.
     */
    private var wasLoggedIn = VHXApplication.preferences.isLoggedIn

    /** The screen of the selected tab. */
    val visibleTabFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag(selectedTab.name)

    val homeTabBarFragment: HomeTabBarFragment?
        get() = supportFragmentManager.findFragmentById(R.id.home_tab_bar) as? HomeTabBarFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        subscriptionHandler = newSubscriptionHandler(this)
        splashScreen = findViewById(R.id.home_splash_screen)
        // Runs only on a first launch; after recreation the fragment manager restores both
        // fragments, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            browseFragment = BrowseFragment()
            // commitNow, so the tab bar can be found by id a few lines below, before this method
            // returns.
            supportFragmentManager.beginTransaction()
                    .add(R.id.home_content, browseFragment, HomeTabBarFragment.HomeTabBarItem.BROWSE.name)
                    .add(R.id.home_tab_bar, HomeTabBarFragment())
                    .commitNow()
            // A new visitor meets the gate first, until signed in or browsing.
            if (!VHXApplication.preferences.isLoggedIn && !VHXApplication.preferences.isBrowsingEnabled) {
                launchSubscriptionGate(LaunchOptions())
            }
        } else {
            // The cast throws if no fragment has the BROWSE tag or if it has another type.
            browseFragment = supportFragmentManager.findFragmentByTag(HomeTabBarFragment.HomeTabBarItem.BROWSE.name) as BrowseFragment
        }
        homeTabBarFragment?.let { tabBar ->
            listsBadgeUpdater = ListsBadgeUpdater(tabBar, HomeTabBarFragment.HomeTabBarItem.LISTS, this, savedInstanceState)
        }
        // a new download shows the Lists tab's badge
        getOfflineContentApi().getAllAsLiveData().observe(this) { downloads ->
            if (downloads.size > (downloadsCount ?: downloads.size)) updateListsBadge(true)
            // Stored after the check, so the first list compares with itself (3 > 3 is false);
            // only later growth, such as 3 to 4, shows the badge, and a drop from 4 to 2 does not.
            downloadsCount = downloads.size
        }
        supportFragmentManager.addOnBackStackChangedListener(BackStackListener(this))
        // Each push or pop, including closing the gate, re-checks the sign-in state.
        supportFragmentManager.addOnBackStackChangedListener { notifyIfAuthenticationChanged() }
        VHXApplication.uiHandler.postDelayed(DismissSplashScreenRunnable(splashScreen, this, SPLASH_SCREEN_DURATION), SPLASH_SCREEN_DURATION)
        // The result lands in BrandedManager.brandedProduct, which openLink later reads; errors
        // are ignored here.
        BrandedManager.loadBrandedProduct().subscribeBy(onError = ThrowableIgnorer)
        // Any error is dropped by ErrorIgnoringConsumer.
        VimeoOTTApiClient.publicApi.getMarketingOptInDefault().subscribe(MarketingOptInConsumer, ErrorIgnoringConsumer)
    }

    /**
     * Pushes the fragment over the current screen, on the back stack under the given tag.
     */
    fun navigateToFragment(fragment: Fragment, tag: String, sharedElement: View? = null) {
        supportFragmentManager.beginTransaction().apply {
            if (sharedElement != null) {
                // The new screen receives the name under "transition_name", added to its existing
                // arguments if it has any, so it can give its own view the same name.
                val transitionName = sharedElement.transitionName
                fragment.arguments = (fragment.arguments ?: Bundle()).apply { putString("transition_name", transitionName) }
                addSharedElement(sharedElement, transitionName)
            }
            // the screens below pause (a video stops) and resume when this one is popped
            supportFragmentManager.fragments.filter { it.id == R.id.home_content }.forEach { setMaxLifecycle(it, Lifecycle.State.STARTED) }
            // The new screen is added over the others rather than replacing them, so popping it
            // shows the paused screens again without recreating them.
            add(R.id.home_content, fragment, tag)
            addToBackStack(tag)
        }.commit()
    }

    /**
     * Opens a link to a collection (/collections/{id}), to a video in it
     * (/collections/{id}/videos/{videoId}) or to a video (/videos/{id}) over the home screen.
     */
    fun openLink(link: Uri) {
        val segments = link.pathSegments
        // The second path segment must be a number: /videos/7 gives 7, while /videos/abc or
        // /videos returns here. This also makes first() below safe from an empty path.
        val id = segments.getOrNull(1)?.toLongOrNull() ?: return
        if (segments.first() != "collections" && segments.first() != "videos") return
        // The dialog cannot be cancelled, so it is closed only through dismissLoadingDialog, which
        // the error handler and the open consumers call.
        loadingDialog = AlertDialog.Builder(this).setView(ProgressBar(this)).setCancelable(false).show()
        val onError = Consumer<Throwable> {
            dismissLoadingDialog()
            VHXApplication.showToast(R.string.general_content_load_title_error)
        }
        val product = VimeoOTTApiClient.getBrandedProductApiClient()
        // Set only when there are four or more segments and the third is "videos". For example,
        // /collections/12/videos/34 gives id 12 and videoId 34, while /collections/12 or
        // /collections/12/videos/x give null and open the collection.
        val videoId = segments.getOrNull(3)?.takeIf { segments[2] == "videos" }?.toLongOrNull()
        when {
            // The results are handled on the main thread, where the fragment is built and the
            // consumers change the back stack.
            segments.first() == "videos" -> product.video(id).get(VimeoOTTApiClient.VideoApiClient.FetchPriorityStrategy.REMOTE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { VideoDetailFragment.newInstance(it.id, startWatching = true) }
                    .subscribe(VideoOpenConsumer(this, id), onError)
            videoId == null -> product.collection(id).get().observeOn(AndroidSchedulers.mainThread())
                    .map(CollectionMapper(id)).subscribe(CollectionOpenConsumer(this, id), onError)
            else -> product.collection(id).get().observeOn(AndroidSchedulers.mainThread())
                    .map(CollectionVideoMapper(id, videoId)).subscribe(CollectionVideoOpenConsumer(this, id), onError)
        }
    }

    /** Shows the tab's screen in place of the other tabs'. */
    fun selectTab(item: HomeTabBarFragment.HomeTabBarItem) {
        // Set before the transaction so that visibleTabFragment already returns the new tab's
        // screen.
        selectedTab = item
        val transaction = supportFragmentManager.beginTransaction()
        // Every other tab screen that exists is hidden, not removed, so it keeps its state.
        HomeTabBarFragment.HomeTabBarItem.values().filter { it != item }.forEach { other ->
            supportFragmentManager.findFragmentByTag(other.name)?.let { transaction.hide(it) }
        }
        // The tab's screen is created only the first time its tab is chosen, under the tab's name,
        // and is shown again after that.
        supportFragmentManager.findFragmentByTag(item.name)?.let { transaction.show(it) }
                ?: transaction.add(R.id.home_content, when (item) {
                    HomeTabBarFragment.HomeTabBarItem.LISTS -> ListsFragment()
                    HomeTabBarFragment.HomeTabBarItem.SEARCH -> SearchFragment()
                    else -> BrowseFragment()
                }, item.name)
        // commitNow, so a lookup by tag right after this call finds the added screen.
        transaction.commitNow()
        homeTabBarFragment?.select(item)
    }

    /** Shows or hides the Lists tab's badge; it never shows while the downloads are on screen. */
    fun updateListsBadge(showBadge: Boolean) {
        // Called by the downloads observer with true, and by ListsFragment with false when the
        // downloads page is visible.
        listsBadgeUpdater?.invoke(showBadge)
    }

    /** Closes the video screen and opens the purchase dialog of the purchase page below it. */
    fun closeVideoAndOpenPurchaseDialog() {
        // The pop runs at once, so the purchase page is already on top for the lookup on the next
        // line.
        supportFragmentManager.popBackStackImmediate()
        val purchasePage = supportFragmentManager.findFragmentById(R.id.home_content) as? CollectionFragment ?: return
        val view = purchasePage.view ?: return
        // the page's header shows its purchase button once the store's prices are in
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Fires on every layout pass and waits until the purchase button is actually shown. It
            // then removes itself, so the dialog opens once; if the button never shows, the
            // listener stays registered.
            override fun onGlobalLayout() {
                if (view.findViewById<View>(R.id.purchase_button)?.isShown != true) return
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                purchasePage.triggerPurchaseDialog()
            }
        })
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        // Cleared so that a second call does nothing.
        loadingDialog = null
    }

    /** Closes every screen over the home screen, then runs [onCleared]. */
    fun clearNavigationStack(onCleared: () -> Unit) {
        // popBackStack with a null name and INCLUSIVE queues the popping of every entry; tab
        // screens are not on the back stack, so they stay. onCleared runs at once, and any
        // transactions it commits are queued after the pop.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        onCleared()
    }

    /** The cast button shows only while a cast device is found. */
    fun setUpMediaRouteButton(menu: Menu, itemId: Int) {
        // The menu item copies its action view's visibility at the moment of the call; a missing
        // item is ignored.
        menu.findItem(itemId)?.let { it.isVisible = it.actionView?.visibility == View.VISIBLE }
    }

    /** Shows the gate in place of the current screen, which reloads (resumes) once the gate closes. */
    fun showSubscriptionFragment(fragment: SubscriptionFragment) {
        // replace takes every fragment out of the container, tab screens included; popping this
        // entry brings them back, which resumes them.
        supportFragmentManager.beginTransaction()
                .replace(R.id.home_content, fragment, SUBSCRIPTION_FRAGMENT)
                .addToBackStack(SUBSCRIPTION_FRAGMENT)
                .commit()
    }

    /** Screens hear of a sign-in or sign-out once the gate closes (or the session ends). */
    private fun notifyIfAuthenticationChanged() {
        val isLoggedIn = VHXApplication.preferences.isLoggedIn
        // Nothing happens unless the state differs from the last one that was reported, so several
        // back-stack changes in a row notify only once.
        if (isLoggedIn == wasLoggedIn) return
        wasLoggedIn = isLoggedIn
        // Only the activity's own ModalBaseFragment instances are notified, not the fragments
        // nested inside them.
        supportFragmentManager.fragments.filterIsInstance<ModalBaseFragment>().forEach { it.onAuthenticateStateChanged(isLoggedIn) }
    }

    override fun onStop() {
        super.onStop()
        // A configuration change such as a rotation does not count as going to the background.
        if (!isChangingConfigurations) supportFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { it.onEnteredBackground() }
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart follows only an onStop, so the first start does not report a return to the
        // foreground.
        supportFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { it.onEnteredForeground() }
    }

    /**
     * Shows the subscription gate over the current screen.
     */
    fun launchSubscriptionGate(options: LaunchOptions) {
        // Destructuring needs at least four animations in the array. Unlike
        // showSubscriptionFragment, the gate is added over the current screen, which therefore
        // stays underneath it.
        val (enter, exit, popEnter, popExit) = options.launchAnimation.animationArray
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .add(R.id.home_content, SubscriptionFragment.newInstance(options.skipStart), SUBSCRIPTION_FRAGMENT)
                .addToBackStack(SUBSCRIPTION_FRAGMENT)
                .commit()
    }

    /**
     * Ends the session (after the API endpoint changed) and shows the gate again.
     */
    fun signOut() {
        VHXApplication.preferences.signOut()
        // Screens are notified right away, before the pops. The back-stack listener then finds
        // wasLoggedIn already updated and does not report the change a second time.
        notifyIfAuthenticationChanged()
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        launchSubscriptionGate(LaunchOptions())
    }

    /**
     * The new subscription opens the brand's content: its product is loaded again.
     */
    fun onSubscribeSuccess() {
        BrandedManager.loadBrandedProduct().subscribeBy(onError = ThrowableIgnorer)
    }

    override fun onResume() {
        super.onResume()
        subscriptionHandler?.onResume()
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        subscriptionHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptionHandler?.onDestroy()
    }

    override fun onBackPressed() {
        // Only a BaseFragment on top of the container can consume the back press; otherwise, or
        // when it returns false, the default behaviour pops or finishes.
        val top = supportFragmentManager.findFragmentById(R.id.home_content) as? BaseFragment
        if (top?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
