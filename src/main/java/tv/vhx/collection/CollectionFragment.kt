/*
 * Shows one collection or one purchase: it loads the item named in the fragment arguments, fills a
 * collapsing header (thumbnail, titles, tag subtitle) and attaches a CollectionAdapter or a
 * PurchaseAdapter to the item list. Actions from that adapter are turned into navigation,
 * subscription-gate launches or in-app purchase flows. loadFromArguments shares one published
 * fetch between two subscribers: the first sets item and calls setupViews, and the second follows
 * with a second fetch that rewrites item and the subtitle with an animation. The enter transition
 * is postponed in onCreate. Category screens start it in onViewCreated, and other screens start it
 * once the thumbnail load finishes or fails. The item, shouldRefresh and disposables fields tie
 * loading, lifecycle callbacks and refreshes together.
 */
package tv.vhx.collection

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import tv.vhx.ModalBaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.Screen
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionType
import tv.vhx.api.models.collection.ThumbnailType
import tv.vhx.api.models.collection.getFormattedSeasonsText
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Metadata
import tv.vhx.api.models.video.Video
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.branded.BrandedManager
import tv.vhx.extension.debugLog
import tv.vhx.extension.lazyBind
import tv.vhx.extension.orZero
import tv.vhx.extension.scheduleStartPostponedTransition
import tv.vhx.extension.setMargins
import tv.vhx.extension.setPadding
import tv.vhx.permission.PermissionManager
import tv.vhx.tvod.PurchaseActionType
import tv.vhx.tvod.PurchaseAdapter
import tv.vhx.ui.collections.CollectionActionType
import tv.vhx.ui.collections.CollectionAdapter
import tv.vhx.ui.collections.PurchaseProductDialogController
import tv.vhx.ui.subscription.LaunchAnimation
import tv.vhx.ui.subscription.LaunchOptions
import tv.vhx.ui.subscription.SubscriptionFragment
import tv.vhx.ui.subscription.SubscriptionStep
import tv.vhx.util.ClickableTextSpan
import tv.vhx.util.Device
import tv.vhx.util.SafeLinearLayoutManager
import tv.vhx.util.chromecast.ThemeMediaRouteButton
import tv.vhx.util.imaging.ImageHelper
import tv.vhx.util.ui.theme.ThemeManager
import tv.vhx.video.VideoDetailFragment
import tv.vhx.video.metadata.MetadataSearchFragment

/**
 * Base column counts for category grids; setupRecyclerViewLayoutManager adds one more for vertical
 * or square thumbnails, so a landscape tablet showing vertical thumbnails uses 4 + 1 = 5 columns.
 */
private const val PHONE_COLUMNS = 1
private const val PORTRAIT_TABLET_COLUMNS = 3
private const val LANDSCAPE_TABLET_COLUMNS = 4

/**
 * Serves both as a full-screen category browser and as a detail screen (modal on tablets), chosen
 * by isCategoryFragment; the layout, toolbar icon, menu and layout manager all follow that one
 * flag.
 */
class CollectionFragment : ModalBaseFragment() {

    companion object {
        const val COLLECTION_ID_EXTRA = "collection.id"
        const val COLLECTION_SEASON_EXTRA = "collection.season"
        const val IS_CATEGORY_FRAGMENT = "CollectionFragment.IsCategoryFragment"
        const val VIDEO_ID_EXTRA = "video.id"
        const val PURCHASE_ID_EXTRA = "purchase.id"

        /**
         * These two flags are put into this fragment's own arguments as true just before the
         * subscription gate opens for an action that needs login.
         */
        const val ADD_TO_MY_LIST_ON_AUTHENTICATION = "CollectionFragment.AddToMyList"
        const val START_WATCHING_ON_AUTHENTICATION = "CollectionFragment.StartWatching"

        /**
         * Marks GENERIC, DYNAMIC and CATEGORY collections as category screens; every other type
         * opens the detail layout.
         */
        fun newInstance(collection: Collection): CollectionFragment {
            return CollectionFragment().apply {
                arguments = Bundle().apply {
                    putLong(COLLECTION_ID_EXTRA, collection.id)
                    putBoolean(IS_CATEGORY_FRAGMENT, when (collection.type) {
                        CollectionType.GENERIC, CollectionType.DYNAMIC, CollectionType.CATEGORY -> true
                        else -> false
                    })
                }
            }
        }

        /**
         * Only the purchase id is stored, so COLLECTION_ID_EXTRA reads back as 0 and
         * IS_CATEGORY_FRAGMENT as false.
         */
        fun newInstance(purchase: Purchase): CollectionFragment {
            return CollectionFragment().apply {
                arguments = Bundle().apply {
                    putLong(PURCHASE_ID_EXTRA, purchase.id)
                }
            }
        }

        /**
         * Each optional value is put only when it is non-null; an absent key later reads as 0 from
         * getLong and false from getBoolean, which is what the videoId and isCategoryFragment
         * checks rely on.
         */
        fun newInstance(collectionId: Long,
                        videoId: Long? = null,
                        isCategoryFragment: Boolean? = null,
                        seasonId: Long? = null): CollectionFragment {
            return CollectionFragment().apply {
                arguments = Bundle().apply {
                    videoId?.let { putLong(VIDEO_ID_EXTRA, it) }
                    putLong(COLLECTION_ID_EXTRA, collectionId)
                    isCategoryFragment?.let { putBoolean(IS_CATEGORY_FRAGMENT, it) }
                    seasonId?.let { putLong(COLLECTION_SEASON_EXTRA, it) }
                }
            }
        }
    }

    private val product by lazy { BrandedManager.brandedProduct }
    internal val toolbar: Toolbar? by lazyBind(R.id.collection_toolbar)

    private val trailerButton: TextView? by lazyBind(R.id.collection_info_trailer)
    private val collectionItemsRecyclerView: RecyclerView? by lazyBind(R.id.collection_items_view)

    /**
     * Fraction of the app bar scroll range consumed: 0 when fully expanded and 1 when fully
     * collapsed; the offset listener in setupViews rewrites it on every scroll step.
     */
    var appbarOffsetPercentage = 0f

    private var wasGrantedAccess: Boolean = false
    /**
     * Set when a purchase or registration flow starts or when a Collection screen goes to the
     * background; refreshIfNeeded consumes it and clears it.
     */
    private var shouldRefresh: Boolean = false
    private var item: Item? = null

    /**
     * Duration plus start delay of the shared-element animation, captured in onAttach;
     * setupSubtitle waits this long before showing an animated subtitle.
     */
    private var sharedElementAnimationDuration = 0L
    private var mediaRouteButton: ThemeMediaRouteButton? = null

    /**
     * Holds every Rx subscription of this fragment; loadCollection clears it to cancel in-flight
     * loads before starting new ones.
     */
    private var disposables = CompositeDisposable()

    /**
     * The recycler holds one adapter at a time, so at most one of this getter and
     * getPurchaseAdapter returns non-null.
     */
    private fun getCollectionAdapter(): CollectionAdapter? {
        return collectionItemsRecyclerView?.adapter as? CollectionAdapter
    }

    private fun getPurchaseAdapter(): PurchaseAdapter? {
        return collectionItemsRecyclerView?.adapter as? PurchaseAdapter
    }

    /**
     * With arguments present, the stored flag decides, and a missing key gives false. Only without
     * arguments does it fall back to the loaded item's type, and there only GENERIC and DYNAMIC
     * count.
     */
    fun isCategoryFragment(): Boolean {
        return if (arguments != null) {
            arguments!!.getBoolean(IS_CATEGORY_FRAGMENT)
        } else {
            val collection = item as? Collection
            collection?.type?.let {
                when (it) {
                    CollectionType.GENERIC,
                    CollectionType.DYNAMIC -> true
                    else -> false
                }
            } ?: false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback runs when shared elements are mapped; it only records the duration of the
        // matching view's animator and leaves the mapping itself to the superclass.
        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
                super.onMapSharedElements(names, sharedElements)

                // Calculate animation duration
                arguments?.getString("transition_name")
                    ?.let { transitionName ->
                        sharedElements?.get(transitionName)
                            ?.let { view ->
                                ViewCompat.animate(view).run {
                                    // For example, an animator with a 300 ms duration and no start
                                    // delay stores 300.
                                    sharedElementAnimationDuration = duration + startDelay
                                }
                            }
                    }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until the screen content is ready; see onViewCreated and the
        // thumbnail listener in setupViews.
        postponeEnterTransition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = if (isCategoryFragment()) R.layout.fragment_generic_collection else R.layout.fragment_collection
        // Only a tablet detail screen uses the modal layout; category screens and phones stay full
        // screen.
        setUseModalLayout(Device.type == Device.Type.TABLET && !isCategoryFragment())
        val rootView = inflate(inflater, layoutId, container)

        // Below Lollipop no shared-element transitions are configured at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return rootView

        val vTransition = rootView?.findViewById<View>(R.id.collection_thumb)
        val transitionName = arguments?.getString("transition_name")
        // The shared-element setup needs both the thumbnail view in this layout and a non-empty
        // transition name from the caller; otherwise the view is returned without one.
        if (vTransition == null || transitionName.isNullOrEmpty()) return rootView

        // Giving the thumbnail the caller's transition name is what pairs it with the source view
        // for the image scale transition.
        ViewCompat.setTransitionName(vTransition, transitionName)

        sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.image_scale_transition)
        enterTransition = Fade().setStartDelay(50).setDuration(250)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the network fetch. On a new fragment, item is still null, so setupViews at the
        // end of this method returns at once and the binding happens when the fetch emits. When
        // the view is recreated with item already set, setupViews binds right away.
        loadFromArguments()

        // Category screens start the transition without waiting for the thumbnail
        if (isCategoryFragment())
            startPostponedEnterTransition()

        // A positive video id (absent reads as 0) makes this screen fetch that video and push its
        // detail screen on top.
        val videoId = arguments?.getLong(VIDEO_ID_EXTRA) ?: 0L
        if (videoId > 0) {
            fetchAndOpenVideo(videoId)
        }

        toolbar?.apply {
            title = ""

            // Category screens take their back icon from the theme; detail screens use a back
            // arrow on phones and a close icon on tablets, where they are modal.
            val drawable = if (isCategoryFragment()) {
                ThemeManager.getAttributeDrawable(context, R.attr.actionBarBackDrawable)
            } else {
                if (Device.type == Device.Type.PHONE) R.drawable.ic_arrow_back_light else R.drawable.ic_close_light
            }
            setNavigationIcon(drawable)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            setOnMenuItemClickListener { onToolbarOptionsItemSelected(it) }
            inflateMenu(if (isCategoryFragment())
                R.menu.menu_collection_with_filter
            else
                R.menu.menu_collection)

            toolbar?.menu?.let { menu ->
                homeActivity?.setUpMediaRouteButton(menu, R.id.action_cast)
                // The cast button is kept only on detail screens, so the app bar offset listener
                // can re-tint it together with the navigation icon.
                if (!isCategoryFragment()) {
                    mediaRouteButton = menu.findItem(R.id.action_cast)?.actionView as? ThemeMediaRouteButton
                    mediaRouteButton?.setTintColor(ContextCompat.getColor(context,
                                                                          R.color.dark_theme_primary_text_color))
                }
            }
        }

        setupViews()
    }

    /**
     * After login or logout, both adapter types are reset and their header layouts rebuilt, so
     * access-dependent rows reflect the new state.
     */
    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) {
        wasGrantedAccess = PermissionManager.hasPermission()
        getCollectionAdapter()?.apply {
            reset()
            refreshCollectionInfoResumeLayout()
        }
        getPurchaseAdapter()?.apply {
            reset()
            refreshPurchaseInfoLayout()
        }
    }

    /**
     * Any failed primary load shows a toast and leaves the screen.
     */
    private fun onFailedToLoadCollection() {
        VHXApplication.showToast(R.string.general_content_load_title_error)
        activity?.onBackPressed()
    }

    /**
     * Always fetched with the REMOTE strategy; on success the detail screen opens with the current
     * item as parent, and errors are only logged, so the user stays here.
     */
    private fun fetchAndOpenVideo(videoId: Long) {
        VimeoOTTApiClient
                .product(product)
                .video(videoId)
                .get(VimeoOTTApiClient.VideoApiClient.FetchPriorityStrategy.REMOTE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            val newFragment = VideoDetailFragment.newInstance(videoId, item?.id, true)
                            homeActivity?.navigateToFragment(newFragment, videoId.toString())
                        },
                        onError = {
                            debugLog("Could not open VideoDetailFragment", it)
                        })
                .addTo(disposables)
    }

    /**
     * On tablets, the column count depends on orientation, so the layout manager is rebuilt; the
     * return transition becomes a fade that leaves the thumbnail out.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (Device.type == Device.Type.TABLET) {
            context?.let { setupRecyclerViewLayoutManager(it) }
            sharedElementReturnTransition = Fade().excludeTarget(R.id.collection_thumb, true)
        }
    }

    /**
     * The search screen is added over collection_content as a child fragment, tagged and
     * back-stacked under its class name, which is how onBackPressed finds and pops it.
     */
    internal fun showMetadataSearch(metadata: Metadata) {
        val metadataSearchFragment = MetadataSearchFragment.newInstance(metadata, item?.id)
        metadataSearchFragment.startObserving()
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.push_up_in, 0, 0, R.anim.push_down_out)
            .add(R.id.collection_content, metadataSearchFragment, MetadataSearchFragment::class.java.canonicalName)
            .addToBackStack(MetadataSearchFragment::class.java.canonicalName)
            .commit()
    }

    /**
     * Needs item set; it is called once per emitted item, so a later emission rebinds the header
     * and replaces the adapter.
     */
    private fun setupViews() {
        val item = this.item ?: return

        val thumbnail = findViewById<ImageView>(R.id.collection_thumb)

        // Both outcomes of the thumbnail load schedule the start of the postponed transition, so a
        // failed image never leaves the screen waiting; returning false lets Glide handle the
        // target as usual.
        ImageHelper.load(thumbnail, item.thumbnail?.medium, listener = object : RequestListener<Drawable> {

            override fun onLoadFailed(e: GlideException?,
                                      model: Any?,
                                      target: Target<Drawable>?,
                                      isFirstResource: Boolean): Boolean {
                thumbnail?.let { scheduleStartPostponedTransition(it) }
                return false
            }

            override fun onResourceReady(resource: Drawable?,
                                         model: Any?,
                                         target: Target<Drawable>?,
                                         dataSource: DataSource?,
                                         isFirstResource: Boolean): Boolean {
                thumbnail?.let { scheduleStartPostponedTransition(it) }
                return false
            }
        })

        val title = findViewById<TextView>(R.id.collection_info_title)
        title?.apply {
            text = item.name
            val color = ThemeManager.getAttributeColor(context, R.attr.defaultBarColor)
            // The text colour is chosen against the theme's default bar colour, which sits behind
            // the expanded title.
            setTextColor(ThemeManager.getTextColor(color))
        }
        val collapsedTitle = findViewById<TextView>(R.id.collapsed_title)
        collapsedTitle?.apply {
            text = item.name
            setTextColor(ThemeManager.getTextColor(ThemeManager.getActionBarColor(context)))
            // The collapsed title starts invisible; only the offset listener fades it in.
            alpha = 0f
        }

        setupSubtitle(item)

        // Category screens show the name in the toolbar; detail screens fade the big header into
        // the toolbar as the app bar collapses.
        if (isCategoryFragment()) {
            toolbar?.title = item.name
        } else {
            val subtitle = findViewById<TextView>(R.id.collection_info_subtitle)
            findViewById<AppBarLayout>(R.id.collection_app_bar_layout)?.let { appBar ->
                val dropShadow = findViewById<View>(R.id.collection_bottom_drop_shadow)
                val tintColor = ThemeManager.getActionBarTintColor(context)
                val actionBarSize = ThemeManager.getAttributeDimension(context, android.R.attr.actionBarSize)
                val actionBarHeight = resources.getDimension(actionBarSize)

                appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                    override fun onOffsetChanged(source: AppBarLayout, verticalOffset: Int) {
                        // Point of the scroll after which only one action bar height of range is
                        // left. For example, with a 56 px bar and a 224 px range, the threshold is
                        // 1 - 56/224 = 0.75.
                        val gradientThreshold = 1.0f - actionBarHeight / appBar.totalScrollRange
                        val totalScrollRange = source.totalScrollRange.toFloat()

                        // For example, an offset of -112 with a 224 px range gives 0.5.
                        appbarOffsetPercentage = abs(verticalOffset).toFloat() / totalScrollRange

                        thumbnail?.alpha = 1 - appbarOffsetPercentage

                        // The tint moves from white at full expansion to the theme tint colour at
                        // full collapse, and the cast button gets the same value.
                        val tintProgress = ArgbEvaluator().evaluate(appbarOffsetPercentage, Color.WHITE, tintColor) as Int
                        toolbar?.navigationIcon?.setColorFilter(tintProgress, PorterDuff.Mode.SRC_IN)

                        // The toolbar background is opaque (255) when expanded and fully
                        // transparent when collapsed.
                        toolbar?.background?.alpha = ((1 - appbarOffsetPercentage) * 255).toInt()
                        mediaRouteButton?.setTintColor(tintProgress)

                        title?.alpha = 1 - appbarOffsetPercentage
                        subtitle?.alpha = 1 - appbarOffsetPercentage
                        // With the 0.75 threshold and 224 px range, an offset of -200 gives (200 -
                        // 168) / (224 - 168) ≈ 0.57 alpha, and -224 gives 1.
                        collapsedTitle?.apply {
                            // Fade the collapsed title in over the scroll range left past the threshold
                            alpha = if (appbarOffsetPercentage >= gradientThreshold)
                                (abs(verticalOffset) - gradientThreshold * totalScrollRange) / (totalScrollRange - (gradientThreshold * totalScrollRange))
                            else
                                0f
                        }

                        // The drop shadow fades twice as fast and is clamped at 0: 0.25 collapsed
                        // gives 0.5, and anything past 0.5 gives 0.
                        dropShadow?.alpha = Math.max(1 - appbarOffsetPercentage * 2, 0f)
                    }
                })
            }
        }

        // The default of -1 makes an absent season read as -1; the value is null only when there
        // are no arguments.
        val seasonId: Long? = arguments?.getLong(COLLECTION_SEASON_EXTRA, -1)
        // The adapter type follows the runtime type of item; any other Item subtype leaves the
        // list without an adapter.
        val adapter = when (item) {
            is Collection -> setupCollectionAdapter(item, seasonId)
            is Purchase -> setupPurchaseAdapter(item)
            else -> null
        }

        // Set before the adapter is attached; the span lookup asks whichever adapter is attached
        // at layout time, not at this call.
        context?.let { setupRecyclerViewLayoutManager(it) }

        trailerButton?.apply {
            // A Purchase may have no trailer, so its id is turned to 0, which hides the button
            // like any id of 0 or below.
            val trailerId = when(item) {
                is Collection -> item.trailerId
                is Purchase -> item.trailerId.orZero()
                else -> 0L
            }
            visibility = if (trailerId <= 0) View.GONE else View.VISIBLE
            // Each tap disables the button for one second, so repeated taps cannot open the
            // trailer twice.
            val clickDelay = TimeUnit.SECONDS.toMillis(1)
            setOnClickListener {
                isEnabled = false
                postDelayed({ isEnabled = true }, clickDelay)
                (adapter as? CollectionAdapter)?.onCollectionActionListener?.invoke(CollectionActionType.WatchTrailer(trailerId))
                (adapter as? PurchaseAdapter)?.onPurchaseActionListener?.invoke(PurchaseActionType.WatchTrailer(trailerId))
            }
        }

        collectionItemsRecyclerView?.adapter = adapter
    }

    /**
     * The adapter reports its results through callbacks; this method maps each action type to
     * navigation or overlay changes.
     */
    private fun setupCollectionAdapter(collection: Collection, seasonId: Long?): CollectionAdapter {
        return CollectionAdapter(product, collection, isCategoryFragment(), seasonId)
                .apply {
                    setOnFetchItemsSuccess { hideNoNetworkOverlay() }

                    setOnCollectionActionListener { action ->
                        if (!hasStartedPostponedTransition) return@setOnCollectionActionListener

                        when (action) {
                            is CollectionActionType.SelectedItem -> {
                                val newFragment: ModalBaseFragment? = when (action.item) {
                                    is Video -> {
                                        // A video that is not marked free (null counts as not
                                        // free), asked for in fullscreen by a logged-out user,
                                        // opens the subscription gate instead of any fragment.
                                        val showPlayer = action.onFullscreen == true
                                        if (action.item.isFree != true && showPlayer && !VHXApplication.preferences.isLoggedIn) {
                                            arguments?.putBoolean(START_WATCHING_ON_AUTHENTICATION, true)
                                            homeActivity?.launchSubscriptionGate(LaunchOptions(launchAnimation = LaunchAnimation.SLIDE))
                                            null
                                        } else {
                                            VideoDetailFragment.newInstance(action.item.id, action.parentId, showPlayer)
                                        }
                                    }
                                    is Collection -> newInstance(action.item)
                                    is Purchase -> newInstance(action.item)
                                    else -> {
                                            val message = "Invalid item. The item must be a Video, Collection or Purchase," +
                                                          " but received a ${action.item?.javaClass?.simpleName} instead."
                                            AnalyticsClient.logException(Exception(message))
                                            null
                                    }
                                }

                                newFragment?.let {
                                    val collectionItem = action.item as? Collection
                                    // Category items are opened without a shared thumbnail, so
                                    // only other items animate from their row image.
                                    val videoThumb = if (collectionItem?.type != CollectionType.CATEGORY)
                                        action.view?.findViewById<View>(R.id.item_thumb)
                                    else null
                                    homeActivity?.navigateToFragment(it, action.item.id.toString(), videoThumb)
                                }
                            }

                            is CollectionActionType.PermissionRequired -> {
                                // The add-to-my-list request that needed permission is recorded in
                                // the arguments before the gate opens.
                                arguments?.putBoolean(ADD_TO_MY_LIST_ON_AUTHENTICATION, true)
                                homeActivity?.launchSubscriptionGate(LaunchOptions(launchAnimation = LaunchAnimation.SLIDE))
                            }

                            is CollectionActionType.WatchTrailer -> {
                                val newFragment = VideoDetailFragment.newInstanceForTrailer(action.trailerId)
                                homeActivity?.navigateToFragment(newFragment, action.trailerId.toString())
                            }

                            is CollectionActionType.NetworkError -> showNoNetworkOverlay()
                        }
                    }
                }
    }

    /**
     * The purchase adapter exposes its callbacks as properties; its actions mostly lead to video
     * screens or to the in-app purchase flow.
     */
    private fun setupPurchaseAdapter(purchase: Purchase): PurchaseAdapter {
        return PurchaseAdapter(purchase)
            .apply {
                onFetchItemsSuccess = { hideNoNetworkOverlay() }

                onPurchaseActionListener = listener@{ action ->
                    if (!hasStartedPostponedTransition) return@listener

                    when (action) {
                        is PurchaseActionType.SelectedItem -> {
                            val item = action.item ?: return@listener
                            val newFragment = when (item) {
                                is Video -> {
                                    val startWatching = action.view == null // the header's start watching sends no row
                                    // The purchase id and the adapter's purchaseButtonText travel
                                    // to the video screen along with the start-watching flag.
                                    VideoDetailFragment.newInstance(item.id, null, startWatching, purchase.id, purchaseButtonText)
                                }
                                is Collection -> newInstance(item)
                                is Purchase -> newInstance(item)
                                else -> throw Exception("Invalid item. The item must be a Video or Collection or a Purchase with videos.")
                            }
                            val videoThumb = action.view?.findViewById<View>(R.id.item_thumb)
                            homeActivity?.navigateToFragment(newFragment, item.id.toString(), videoThumb)
                        }

                        is PurchaseActionType.Purchase -> {
                            // The dialog offers the buy and rent products; its callback runs with
                            // the chosen product, and nothing happens if that product has no id.
                            PurchaseProductDialogController.newInstance(action.buyInApp, action.rentInApp, purchase.rentalAccessPeriodInDays) { inAppProduct ->
                                inAppProduct.id?.let { id ->
                                    homeActivity?.apply {
                                        // The last argument is true when the buy product was
                                        // chosen rather than the rent product.
                                        AnalyticsClient.lastTappedInApp(purchase.id, inAppProduct, inAppProduct == action.buyInApp)

                                        // A logged-in user starts the in-app purchase at once and
                                        // sees the subscription screen when it completes; a
                                        // logged-out user goes straight to the subscription
                                        // screen. Both paths set shouldRefresh for the next
                                        // resume.
                                        if (VHXApplication.preferences.isLoggedIn)
                                            subscriptionHandler?.let { subscriptionHandler ->
                                                SubscriptionManager(this, subscriptionHandler).apply {
                                                    SubscriptionStep.InAppPurchase(this, id, purchase.id) {
                                                        // The completion result is stored in preferences as
                                                        // pending purchase data, which ResumeRegistration
                                                        // later reads back.
                                                        VHXApplication.preferences.pendingSubscriptionPurchaseData = it
                                                        showSubscriptionFragment(SubscriptionFragment.newInstanceForInApp(id, purchase.id))
                                                        shouldRefresh = true
                                                    }.startPurchaseFlow()
                                                }
                                            }
                                        else {
                                            showSubscriptionFragment(SubscriptionFragment.newInstanceForInApp(id, purchase.id))
                                            shouldRefresh = true
                                        }
                                    }
                                }
                            }.show(childFragmentManager, "tv.vhx.ui.collections.PurchaseProductDialog")
                        }

                        is PurchaseActionType.ResumeRegistration -> {
                            // Resuming needs both the stored product id and the pending in-app id;
                            // if either is missing no screen opens, though shouldRefresh is still
                            // set.
                            val productId = VHXApplication.preferences.pendingSubscriptionPurchaseData?.productId
                            val productInAppId = VHXApplication.preferences.pendingProductId
                            if (productId != null && productInAppId != null)
                                homeActivity?.showSubscriptionFragment(SubscriptionFragment.newInstanceForInApp(productId, productInAppId))
                            shouldRefresh = true
                        }

                        is PurchaseActionType.WatchTrailer -> {
                            val newFragment = VideoDetailFragment.newInstanceForTrailer(action.trailerId)
                            homeActivity?.navigateToFragment(newFragment, action.trailerId.toString())
                        }

                        is PurchaseActionType.NetworkError -> showNoNetworkOverlay()
                        else -> Unit
                    }
                }
            }
    }

    /**
     * For a series, the subtitle is the lowercased season text followed by the tags, all joined
     * with joinTo's default ", "; for other items it is only the tags. For example, seasonsCount 3
     * with tags Drama and Comedy gives the lowercased "3 …" season part, then ", Drama, Comedy".
     */
    private fun setupSubtitle(item: Item, animateSubtitleAppearance: Boolean = false) {
        val subtitle = findViewById<TextView>(R.id.collection_info_subtitle)
        val tagStrings: MutableList<CharSequence> = mutableListOf()
        (item as? Collection)?.tags?.forEach { tag ->
            val clickableSpan = ClickableTextSpan { showMetadataSearch(tag) }
            tagStrings += SpannableString(tag.name).apply {
                // The span covers the whole tag name, so a tap anywhere on it opens the metadata
                // search for that tag.
                setSpan(clickableSpan, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        val tagsText = tagStrings.joinTo(SpannableStringBuilder())

        val collection = item as? Collection
        val text = if (collection != null && collection.type == CollectionType.SERIES) {
            val subtitleParts: MutableList<CharSequence> = mutableListOf(
                    "${collection.seasonsCount} ${getFormattedSeasonsText(collection)}".lowercase(Locale.getDefault()))
            if (tagStrings.isNotEmpty())
                subtitleParts += tagsText
            subtitleParts.joinTo(SpannableStringBuilder())
        } else tagsText

        // The animated call, made after the second fetch, waits for the shared-element animation
        // to finish before changing the layout.
        val delayMillis = if (animateSubtitleAppearance) sharedElementAnimationDuration else 0L
        val collectionContent = findViewById<ViewGroup>(R.id.collection_content)
        // Posted through the fragment's view, so nothing runs if the view is already gone at call
        // time.
        view?.postDelayed({
            if (animateSubtitleAppearance && collectionContent != null)
                TransitionManager.beginDelayedTransition(collectionContent)
            if (text.isNotBlank()) {
                subtitle?.apply {
                    // LinkMovementMethod is what delivers taps to the clickable tag spans.
                    movementMethod = LinkMovementMethod.getInstance()
                    setText(SpannedString(text))
                    visibility = View.VISIBLE
                }
            } else {
                // Without a subtitle, the bottom margin of the expanded title is halved, so the
                // title sits closer to the bottom edge; once, when the subtitle goes.
                if (subtitle?.visibility == View.VISIBLE) findViewById<CollapsingToolbarLayout>(R.id.collection_collapsing_toolbar_layout)?.let {
                    val spacer = it.expandedTitleMarginBottom
                    it.expandedTitleMarginBottom = spacer / 2
                }
                subtitle?.visibility = View.GONE
            }
        }, delayMillis)
    }

    /**
     * Category screens get a grid whose column count depends on device, orientation and thumbnail
     * shape; detail screens get a linear list with extra tablet padding.
     */
    private fun setupRecyclerViewLayoutManager(context: Context) {
        val recyclerView = collectionItemsRecyclerView
        if (isCategoryFragment()) {
            val numColumns = when {
                Device.type == Device.Type.PHONE -> PHONE_COLUMNS
                Device.getOrientation() == Configuration.ORIENTATION_PORTRAIT -> PORTRAIT_TABLET_COLUMNS
                else -> LANDSCAPE_TABLET_COLUMNS
            }

            // For example, a portrait tablet showing square thumbnails uses 3 + 1 = 4 columns.
            val columnMod = setOf(ThumbnailType.VERTICAL, ThumbnailType.SQUARE).contains((item as? Collection)?.thumbnailType)
            val columns = numColumns + if (columnMod) 1 else 0

            val getSpanSize = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(pos: Int): Int {
                    // Row span comes from whichever adapter is attached, so headers can span the
                    // full width; with no adapter every row takes one column.
                    return getCollectionAdapter()?.getSpanSize(pos, columns) ?:
                    getPurchaseAdapter()?.getSpanSize(pos, columns) ?:
                    1
                }
            }

            recyclerView?.layoutManager = GridLayoutManager(context, columns).apply { spanSizeLookup = getSpanSize }

            // The recycler padding is the browse padding minus the item padding, so recycler
            // padding plus each item's browse_item_padding adds up to the browse padding.
            val rvMargin = when (Device.type) {
                Device.Type.TABLET -> {
                    val containerPadding = resources.getDimensionPixelSize(R.dimen.tablet_browse_padding)
                    val viewPadding = resources.getDimensionPixelSize(R.dimen.browse_item_padding)
                    containerPadding - viewPadding
                }
                else -> {
                    val containerPadding = resources.getDimensionPixelSize(R.dimen.phone_browse_padding)
                    val viewPadding = resources.getDimensionPixelSize(R.dimen.browse_item_padding)
                    containerPadding - viewPadding
                }
            }
            // Left, top and right are replaced, while the existing bottom padding is kept.
            recyclerView?.apply { setPadding(rvMargin, rvMargin, rvMargin, paddingBottom) }
        }
        else {
            recyclerView?.layoutManager = SafeLinearLayoutManager(context)
            if (Device.type == Device.Type.TABLET) {
                // Tablet detail screens reuse the phone browse padding for the title, subtitle and
                // list, and double it for the trailer button's margins.
                val margins = resources.getDimensionPixelSize(R.dimen.phone_browse_padding)
                findViewById<View>(R.id.collection_info_title)
                    ?.setPadding(margins, margins / 2, margins)
                findViewById<View>(R.id.collection_info_subtitle)
                    ?.setPadding(left = margins, right = margins)
                recyclerView?.setPadding(left = margins, right = margins)
                trailerButton?.setMargins(left = margins * 2, bottom = margins * 2)
            }
        }
    }

    /**
     * Resetting makes the attached adapter fetch its items again after a network retry.
     */
    override fun onNetworkRetry() {
        super.onNetworkRetry()
        getCollectionAdapter()?.reset()
        getPurchaseAdapter()?.reset()
    }

    /**
     * Only the filter item is handled here, and it acts only on a collection adapter; every other
     * item goes to the base class.
     */
    override fun onToolbarOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_filter -> {
                getCollectionAdapter()?.showSortDialog(context)
                true
            }
            else -> super.onToolbarOptionsItemSelected(item)
        }
    }

    /**
     * Each resume applies any pending refresh and then reports the screen.
     */
    override fun onResume() {
        super.onResume()
        refreshIfNeeded()
        sendScreenEvent()
    }

    /**
     * Only a Collection schedules a refresh on backgrounding; a Purchase does not.
     */
    override fun onEnteredBackground() {
        super.onEnteredBackground()
        if (item is Collection) shouldRefresh = true
    }

    /**
     * Coming back to the foreground refreshes detail screens only; category screens wait for
     * onResume.
     */
    override fun onEnteredForeground() {
        super.onEnteredForeground()
        sendScreenEvent()
        if (!isCategoryFragment()) refreshIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every subscription but leaves the container usable, which loadCollection
        // also depends on.
        disposables.clear()
    }

    /**
     * An open metadata search is popped along with its back-stack entry, and the press is
     * consumed; otherwise false leaves the press to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.findFragmentByTag(MetadataSearchFragment::class.java.canonicalName) != null) {
            childFragmentManager.popBackStack(MetadataSearchFragment::class.java.canonicalName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return true
        }
        return false
    }

    private fun sendScreenEvent() {
        // Screen events are sent only while the view exists and is visible.
        if (view != null && view?.visibility == View.VISIBLE) {
            // The negative collection ids map to the built-in lists (-2 my list, -1 continue
            // watching, -3 purchases); the else branch passes ids only when positive, so a
            // purchase screen (collection id 0) reports its purchase id alone.
            when (val collectionId = arguments?.getLong(COLLECTION_ID_EXTRA)) {
                -2L -> AnalyticsClient.sendScreenEvent(Screen.MY_LIST)
                -1L -> AnalyticsClient.sendScreenEvent(Screen.CONTINUE_WATCHING)
                -3L -> AnalyticsClient.sendScreenEvent(Screen.PURCHASES)
                else -> {
                    AnalyticsClient.sendScreenEvent(Screen.COLLECTION_DETAIL,
                            collectionId = collectionId.takeIf { it != null && it > 0 },
                            purchaseId = arguments?.getLong(PURCHASE_ID_EXTRA)?.takeIf { it > 0 })
                }
            }
        }
    }

    private fun loadFromArguments() {
        // A fragment with no arguments cannot know what to load and is closed.
        val args = arguments ?: return onFailedToLoadCollection()

        val collectionId = args.getLong(COLLECTION_ID_EXTRA)
        val purchaseId = args.getLong(PURCHASE_ID_EXTRA)

        // A positive purchase id selects the purchase API; otherwise the collection id is used,
        // even when it is 0.
        val request = if (purchaseId > 0) {
            val api = VimeoOTTApiClient.PurchaseApiClient.getPurchase(purchaseId)
            // publish makes a connectable stream, so the fetch starts only at connect and both
            // subscribers below share its single result.
            val hotRequest = api.toObservable().publish()
            val coldRequest = api.toObservable()
            hotRequest to coldRequest
        } else {
            val api = VimeoOTTApiClient.product(product).collection(collectionId)
            val hotRequest = api.get().toObservable().publish()
            // The follow-up request calls get with true, while the primary request calls get with
            // no arguments.
            val coldRequest = api.get(true).toObservable()
            hotRequest to coldRequest
        }

        val hotRequest = request.first
        val coldRequest = request.second

        // The primary result sets item and binds the whole screen; its failure is the only one
        // that closes the screen.
        hotRequest
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    item = it
                    setupViews()
                },
                onError = {
                    onFailedToLoadCollection()
                }
            )
            .addTo(disposables)

        // Each primary emission triggers the follow-up request; its result rewrites item and only
        // the subtitle, with animation. Its errors, including a failed primary request seen
        // through flatMap, are ignored.
        hotRequest
            .flatMap { coldRequest }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    item = it
                    setupSubtitle(it, true)
                },
                onError = { /** Will not indicate failure **/ }
            )
            .addTo(disposables)

        // Connecting after both subscriptions are in place means neither misses the primary
        // emission; the returned disposable stops the shared fetch when disposables is cleared.
        hotRequest
            .connect()
            .addTo(disposables)
    }

    /**
     * Ignored when the new id is not positive, when nothing is loaded yet, or when it matches the
     * current item (for example, item 10 and bundle id 10). Otherwise the bundle is merged into
     * the arguments, pending loads are cancelled and the new item is fetched.
     */
    fun loadCollection(bundle: Bundle) {
        val id = bundle.getLong(COLLECTION_ID_EXTRA)
        if (id <= 0 || item == null || id == item?.id) return
        arguments?.putAll(bundle)
        sharedElementReturnTransition = Fade().excludeTarget(R.id.collection_thumb, true)
        disposables.clear()
        loadFromArguments()
    }

    /**
     * Has an effect only when a purchase adapter is attached.
     */
    fun triggerPurchaseDialog() {
        getPurchaseAdapter()?.triggerPurchaseDialog()
    }

    /**
     * The collection adapter is reset and its header rebuilt, while the purchase adapter only
     * rebuilds its header; the flag is then cleared so the work runs once per request.
     */
    private fun refreshIfNeeded() {
        if (shouldRefresh) {
            getCollectionAdapter()?.apply {
                reset()
                refreshCollectionInfoResumeLayout()
            }
            getPurchaseAdapter()?.apply {
                refreshPurchaseInfoLayout()
            }
            shouldRefresh = false
        }
    }
}
