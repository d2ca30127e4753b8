/*
 * Shows the detail block for a collection or purchasable item: a collapsible description, plus a
 * row with a main watch/purchase button, a "my list" button and a share button. Assigning `item`
 * rebuilds the views and calls `setUpDynamicButtons`. For a `Purchase` that first checks access,
 * then either loads a watch playlist or turns the store SKUs into a purchase button. For other
 * items it loads resume or start-watching videos through the collection client. Rx results come
 * back on the main thread and land in `watchPlaylist` and `purchaseAvailable`, and every
 * subscription goes into `disposables`, which the owner clears with `dispose`. Taps are passed out
 * through `onActionListener` as `ActionType` values.
 */
package tv.vhx.ui.collections

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.isVisible
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.ExtraFile
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.getDescriptionHtml
import tv.vhx.api.models.item.getDescriptionPlainText
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.purchase.PurchaseAccessResponse
import tv.vhx.api.models.video.Video
import tv.vhx.branded.BrandedManager
import tv.vhx.branded.getBrandedProductApiClient
import tv.vhx.extension.debugLog
import tv.vhx.extension.getAsActivity
import tv.vhx.extension.hide
import tv.vhx.extension.lazyBind
import tv.vhx.extension.onClick
import tv.vhx.extension.orZero
import tv.vhx.extension.setPadding
import tv.vhx.extension.show
import tv.vhx.extension.showDialogIfNotFinishing
import tv.vhx.home.HomeActivity
import tv.vhx.inapp.Subscription
import tv.vhx.inapp.SubscriptionHandler
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ToastHelper
import tv.vhx.util.download.enforceProgressIsVisible
import tv.vhx.util.share.ShareIntentBuilder
import tv.vhx.util.ui.ExpandableTextView
import tv.vhx.util.ui.theme.ThemeManager

class CollectionDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Events passed to `onActionListener`. `StartWatching` carries the current playlist, and
     * `Purchase` carries the matched buy and rent SKUs, either of which may be null.
     * `ResumeRegistration` is sent instead of `Purchase` while pending subscription purchase data
     * exists. `PermissionRequired` is sent when "my list" is tapped while logged out.
     */
    sealed class ActionType {
        class StartWatching(val watchList: List<Item>) : ActionType()
        class Purchase(val buyInApp: Subscription?, val rentInApp: Subscription?): ActionType()
        object WatchTrailer : ActionType()
        object ResumeRegistration: ActionType()
        object PermissionRequired : ActionType()
    }

    /**
     * Every assignment, including the same value again, re-runs `setupViews` and so starts new
     * network requests. For a `Collection`, the API client is built before `setupViews` because
     * the button setup reads `collectionApiClient`.
     */
    var item: Item? = null
        set(value) {
            field = value
            if (value is Collection) {
                collectionApiClient = VimeoOTTApiClient.product(BrandedManager.brandedProduct).collection(value)
            }
            setupViews()
        }
    /**
     * Only assigned when `item` is a `Collection`. While it is null, continue-watching subscribes
     * to nothing, and start-watching falls back to the purchase items endpoint.
     */
    private var collectionApiClient: VimeoOTTApiClient.CollectionApiClient? = null

    var onActionListener: ((ActionType) -> Unit)? = null
    /**
     * Videos handed out by the watch button. A resume load fills it with the most recently played
     * video first, and each start-watching emission overwrites it. Taps are ignored while it is
     * null.
     */
    private var watchPlaylist: List<Video>? = null

    //Views
    private val aboutTextView by lazyBind<ExpandableTextView>(R.id.expandable_about)
    /**
     * Visible only while the description is expanded and non-empty; tapping it collapses the
     * description.
     */
    private val showLessText by lazyBind<TextView>(R.id.view_less_textview)

    private val mainButtonLayout by lazyBind<ConstraintLayout>(R.id.main_button_layout)
    private val watchButtonGroup by lazyBind<Group>(R.id.watch_button_group)
    private val watchButton by lazyBind<TextView>(R.id.watch_button)

    private val purchaseButtonGroup by lazyBind<Group>(R.id.purchase_button_group)
    private val purchaseButton by lazyBind<TextView>(R.id.purchase_button)

    private val progressBar by lazyBind<ProgressBar>(R.id.watch_button_progress)

    private val myListButton by lazyBind<TextView>(R.id.my_list_button)
    private val myListButtonIcon by lazyBind<ImageView>(R.id.my_list_button_icon)
    private val myListButtonGroup by lazyBind<Group>(R.id.my_list_button_group)

    private val shareButton by lazyBind<TextView>(R.id.share_button)
    private val shareButtonIcon by lazyBind<ImageView>(R.id.share_button_icon)
    private val shareButtonGroup by lazyBind<Group>(R.id.share_button_group)

    /**
     * Used both for the initial icon state in `setupViews` and for the add/remove calls in
     * `toggleWatchlist`.
     */
    private val myListManager = VimeoOTTApiClient.getBrandedProductApiClient().myListManager

    /**
     * Receives the raw access response for `Purchase` items before any button is chosen from it.
     */
    var accessResponseListener: ((PurchaseAccessResponse)->Unit)? = null

    init {
        View.inflate(getContext(), R.layout.collection_detail_view, this)

        val focusColor = Branded.focusColor

        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        // Converts 16dp to pixels for the view's own padding; at a display density of 2.0 that
        // gives 32px on every side.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            resources.displayMetrics
        ).toInt()
        setPadding(padding, padding, padding, padding)

        setBackgroundResource(ThemeManager.getAttributeDrawable(context, R.attr.itemDetailBackgroundColor))
        watchButton?.setTextColor(ThemeManager.getTextColor(focusColor))
        progressBar?.enforceProgressIsVisible(focusColor)

        // On tablets the button widths are set from ratios after measuring. On other devices the
        // main buttons just lose their padding.
        if (Device.Type.TABLET == Device.type) {
            setupTabletLayoutConstraints()
        } else {
            watchButton?.setPadding(0)
            purchaseButton?.setPadding(0)
        }

        // Made-for-kids branding removes the share button. On phones the "my list" button then
        // loses its padding as well.
        if (Branded.madeForKids) {
            shareButtonGroup?.visibility = View.GONE
            if (Device.Type.PHONE == Device.type) myListButton?.setPadding(0)
        }
    }

    /**
     * Returns null unless the last purchase setup found at least one SKU and no registration was
     * pending. `setUpDynamicButtons` and the product error handler reset the flag to false.
     */
    fun getPurchaseButtonText(): String? {
        return if (purchaseAvailable) purchaseButton?.text?.toString() else null
    }

    /**
     * Widths depend on the measured `width`, which is still 0 before layout, so the work waits for
     * the first pre-draw. Example: width 1000, padding 32+32, margins 0 and two gaps of 20 leave
     * 896 usable pixels. That gives each small button (int)(896×0.28)=250 and the main button
     * (int)(896×0.36)=322.
     */
    private fun setupTabletLayoutConstraints() {
        viewTreeObserver.addOnPreDrawListener(object :ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed before anything else, because `applyTo` below triggers another layout
                // and draw, which would otherwise run this calculation again.
                viewTreeObserver.removeOnPreDrawListener(this)
                val buttons = listOfNotNull(myListButton, shareButton)
                // Sum of the start and end margins of the small buttons plus those of the main
                // button layout. A view without margin params counts as 0.
                val horizontalMargins = buttons.sumBy { view -> (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) + MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0 } +
                        (mainButtonLayout?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) + MarginLayoutParamsCompat.getMarginEnd(it) }.orZero()
                val buttonsGap = buttons.size * context.resources.getDimensionPixelSize(R.dimen.collection_buttons_gap)
                val layoutWidth = ((width - (paddingStart + paddingEnd + horizontalMargins + buttonsGap)) * TABLET_SMALL_BUTTONS_WIDTH_RATIO).toInt()
                val mainButtonWidth = ((width - (paddingStart + paddingEnd + horizontalMargins + buttonsGap)) * TABLET_BIG_BUTTONS_WIDTH_RATIO).toInt()
                ConstraintSet().apply {
                    clone(this@CollectionDetailView)
                    buttons.forEach { button -> constrainWidth(button.id, layoutWidth) }
                    mainButtonLayout?.let { constrainWidth(it.id, mainButtonWidth) }
                    // Allows the two small buttons plus the main layout, three elements, in one
                    // Flow row before wrapping.
                    findViewById<Flow>(R.id.buttons_flow).setMaxElementsWrap(buttons.size + 1)
                    applyTo(this@CollectionDetailView)
                }
                return true
            }
        })
    }

    /**
     * After a configuration change, the description is re-applied once the width has actually
     * changed, so the text is laid out at the new width. The listener removes itself only on a
     * layout whose right edge moved, so layouts without a width change leave it attached.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (right != oldRight) {
                    item?.let { setupDescription(it) }
                    view.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    /**
     * Does nothing while `item` is null. Otherwise it restarts the button loading and rebinds the
     * description, the "my list" state and the click handlers.
     */
    private fun setupViews() {
        item?.let { item ->
            setUpDynamicButtons()
            setupDescription(item)

            showLessText?.setOnClickListener { aboutTextView?.resetDescriptionView() }
            myListButtonIcon?.isSelected = myListManager.isOnMyList(item)

            myListButton?.onClick { onMyListButtonClick(this) }
            shareButton?.onClick { onShareButtonClick(this) }
            watchButton?.onClick { onWatchButtonClick(this) }
        }
    }

    private fun setupDescription(item: Item) {
        // Emptiness is judged on the plain-text form. A description whose HTML has no visible text
        // hides the view and never shows the "show less" label.
        val aboutTextHtmlEmpty = item.getDescriptionPlainText().isEmpty()
        if (!aboutTextHtmlEmpty) aboutTextView?.setDescriptionHtml(item.getDescriptionHtml()) else aboutTextView?.setVisibility(View.GONE)
        aboutTextView?.setOnViewStateChange{ isExpanded -> showLessText?.setVisibility( if (isExpanded && !aboutTextHtmlEmpty) View.VISIBLE else View.GONE ) }
    }

    /**
     * Purchase path. "My list" is hidden for products. Any failure shows the purchase button with
     * an error label, and tapping it restarts `setUpDynamicButtons`.
     */
    private fun setupButtonsForProduct() {
        myListButtonGroup?.visibility = View.GONE
        if (Device.Type.PHONE == Device.type) shareButton?.setPadding(0)
        val handleError = { _ : Throwable? ->
            progressBar?.hide(false)
            watchButtonGroup?.hide(false)
            purchaseButtonGroup?.show(false)
            purchaseButton?.setText(context.getString(R.string.product_load_error_button))
            purchaseAvailable = false

            purchaseButton?.onClick { setUpDynamicButtons() }
        }

        (VimeoOTTApiClient.PurchaseApiClient.access(item?.id.orZero())
            .observeOn(AndroidSchedulers.mainThread()))
            .subscribeBy(
                onError = { handleError(it) },
                onSuccess = { response ->
                    accessResponseListener?.invoke(response)
                    val hasAccess = response.hasAccess ?: false
                    if (hasAccess) {
                        // With access, the playlist loads exactly as it does for a free
                        // collection.
                        setupButtonsForStartWatching()
                    } else {
                        // SKU lookup needs the `HomeActivity` subscription handler. For any other
                        // host activity, no button is set up on this branch.
                        val activity = context.getAsActivity() as? HomeActivity

                        if (activity != null) {
                            val buyInApp = response.purchaseSkus?.purchaseSku
                            val rentInApp = response.purchaseSkus?.rentalSku
                            // Requests only the SKUs the response provided, then listens for one
                            // result. Any outcome other than `Completed` goes through the error
                            // handler.
                            activity.subscriptionHandler?.requestInApps(listOfNotNull(buyInApp, rentInApp))
                            SubscriptionHandler.observeInAppsOnce(activity) { single ->
                                if (single is SubscriptionHandler.RequestResult.Completed) {
                                    // Matches by SKU id. A SKU the store did not return stays
                                    // null, and `setupPurchaseButton` treats it as unavailable.
                                    val buyMatch = single.value?.firstOrNull { it.id == buyInApp }
                                    val rentMatch = single.value?.firstOrNull { it.id == rentInApp }
                                    setupPurchaseButton(buyMatch, rentMatch)
                                } else {
                                    handleError(null)
                                }
                            }
                        }
                    }
                }
            ).addTo(disposables)
    }

    private var purchaseAvailable: Boolean = false
    /**
     * Shows only the purchase group and picks the label in priority order. A pending registration
     * wins over any SKU. Both SKUs give the combined text, a single SKU gives its text formatted
     * with that SKU's price, and no SKU gives the fallback text.
     */
    internal fun setupPurchaseButton(buyInApp: Subscription?, rentInApp: Subscription?) {
        progressBar?.hide(false)
        watchButtonGroup?.hide(false)
        purchaseButtonGroup?.show(false)
        // A non-null pending subscription purchase means a registration was left unfinished, and
        // in that case purchasing is reported as unavailable.
        val resumeRegistration = VHXApplication.preferences.pendingSubscriptionPurchaseData != null
        purchaseAvailable = !resumeRegistration && (buyInApp != null || rentInApp != null)
        val buttonDisplayText = when {
            resumeRegistration -> context.getString(R.string.subscription_resume_registration_button)
            buyInApp != null && rentInApp != null -> context.getString(R.string.product_buy_or_rent_text)
            buyInApp != null -> context.getString(R.string.product_buy_text, buyInApp.price)
            rentInApp != null -> context.getString(R.string.product_rent_text, rentInApp.price)
            else -> context.getString(R.string.product_buy_or_rent_text_tv)
        }
        purchaseButton?.apply {
            text = buttonDisplayText
            onClick {
                // Read again at tap time, so a registration started or finished after setup
                // changes what the tap does.
                val pendingSubscriptionPurchaseData = VHXApplication.preferences.pendingSubscriptionPurchaseData
                // With nothing to buy and nothing to resume, a dialog explains that purchase is
                // unavailable, and no action is sent.
                if (buyInApp == null && rentInApp == null && pendingSubscriptionPurchaseData == null) {
                    context?.showDialogIfNotFinishing {
                        it.setTitle(R.string.product_purchase_unavailable_error_title_text)
                        it.setMessage(R.string.product_purchase_unavailable_text)
                        it.setPositiveButton(R.string.general_ok_button, null)
                    }
                } else if (pendingSubscriptionPurchaseData == null) {
                    onActionListener?.invoke(ActionType.Purchase(buyInApp, rentInApp))
                } else {
                    onActionListener?.invoke(ActionType.ResumeRegistration)
                }
            }
        }
    }

    /**
     * Logged-in users are offered a resume list first. Everyone else goes straight to the
     * start-watching playlist.
     */
    private fun setupButtonsForCollection() {
        if (VHXApplication.preferences.isLoggedIn) setupButtonsForContinueWatching() else setupButtonsForStartWatching()
    }

    /**
     * Sorting on the negated timestamp orders newest first: timestamps 100 and 300 become -100 and
     * -300, so 300 comes first. An error or an empty list falls back to start watching.
     */
    private fun setupButtonsForContinueWatching() {
        collectionApiClient?.let {
            (it.resume()
                .map { resumeList -> resumeList.items.sortedBy { -it.playState.timestamp } }
                .observeOn(AndroidSchedulers.mainThread()))
                .subscribeBy(
                    onError = {
                        debugLog("Error loading continue watching for collection: ${item?.id}", it)
                        setupButtonsForStartWatching()
                    },
                    onSuccess = { continueVideos ->
                        if (continueVideos.isNotEmpty()) {
                            watchPlaylist = continueVideos
                            progressBar?.hide()
                            watchButton?.setText(R.string.general_actions_resume_button)
                            watchButtonGroup?.show()
                        } else {
                            setupButtonsForStartWatching()
                        }
                    }
                ).addTo(disposables)
        }
    }

    /**
     * The source is the collection's item stream or, for a `Purchase`, a one-shot fetch of its
     * items. Extra files are dropped, empty lists are skipped, and an identical consecutive list
     * is ignored. Each list replaces `watchPlaylist` with just its `Video` entries, and the
     * button's visibility is decided on completion.
     */
    internal fun setupButtonsForStartWatching() {
        (collectionApiClient?.items()
            ?: (item as? Purchase)?.let {
                VimeoOTTApiClient.PurchaseApiClient.items(it.id, 1).toFlowable()
            })
            ?.map { allItems -> allItems.items.filter { it !is ExtraFile } }
            ?.filter { allItems -> allItems.isNotEmpty() }
            ?.distinct()
            ?.flatMap { items ->
                val firstItem = items.firstOrNull()
                // Only the first item is checked. If it is itself a collection, the playlist comes
                // from that nested collection's items, one level deep.
                if (firstItem is Collection) {
                    VimeoOTTApiClient.getBrandedProductApiClient()
                        .collection(firstItem)
                        .items()
                        .map { allItems -> allItems.items }
                        .filter { allItems -> allItems.isNotEmpty() }
                        .distinct()
                } else {
                    Flowable.just(items)
                }
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(
                    onError = {
                        debugLog("Error setting up for start watching", it)
                        progressBar?.hide()
                    },
                    onNext = { items -> watchPlaylist = items.filterIsInstance<Video>() },
                    onComplete = {
                        progressBar?.hide()
                        if (watchPlaylist?.isNotEmpty() == true) {
                            watchButtonGroup?.show()
                        } else {
                            // On tablets the whole main layout is hidden so no empty slot remains.
                            // `setUpDynamicButtons` makes it visible again on the next load.
                            if (Device.type == Device.Type.TABLET) mainButtonLayout?.isVisible = false
                            watchButtonGroup?.hide()
                        }
                    }
            )?.addTo(disposables)
    }

    /**
     * The `view` argument is not used. Logged-out users get `PermissionRequired` instead of a list
     * change.
     */
    internal fun onMyListButtonClick(view: View) {
        if (VHXApplication.preferences.isLoggedIn) {
            item?.let { toggleWatchlist(it) }
        } else {
            onActionListener?.invoke(ActionType.PermissionRequired)
        }
    }

    /**
     * Share sheets exist only for `Collection` and `Purchase` items. Any other item type, or a
     * context that is not an activity, does nothing.
     */
    internal fun onShareButtonClick(view: View) {
        (context.getAsActivity())?.let { activity ->
            when(val item = item) {
                is Collection -> ShareIntentBuilder().buildForCollection(activity, item).show()
                is Purchase -> ShareIntentBuilder().buildForPurchase(activity, item).show()
            }
        }
    }

    /**
     * Sends the playlist only once one has been loaded. The listener decides how playback starts.
     */
    internal fun onWatchButtonClick(view: View) {
        watchPlaylist?.let {
            onActionListener?.invoke(ActionType.StartWatching(it))
        }
    }

    /**
     * The message resources default to the removal texts and are swapped for the add texts before
     * adding. `toSingle` then emits the new membership state, so removing an item that was on the
     * list emits false and deselects the icon.
     */
    private fun toggleWatchlist(vhxListItem: Item) {
        var successMsg = R.string.general_my_list_removed_message_text
        var errorMsg = R.string.general_actions_my_list_remove_error

        val isOnMyList = myListManager.isOnMyList(vhxListItem)
        (when (isOnMyList) {
            true -> myListManager.removeFromWatchlist(vhxListItem, null, Screen.COLLECTION_DETAIL)
            else -> {
                successMsg = R.string.general_my_list_added_message_text
                errorMsg = R.string.general_actions_my_list_add_error
                myListManager.addToWatchlist(vhxListItem, null, Screen.COLLECTION_DETAIL)
            }
        }
                .toSingle { !isOnMyList })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            ToastHelper.showToast(context, errorMsg)
                        },
                        onSuccess = {
                            ToastHelper.showToast(context, successMsg)
                            myListButtonIcon?.isSelected = it
                        }
                ).addTo(disposables)
    }

    /**
     * Resets to a loading state: no purchase available, main layout visible, progress shown, and
     * both button groups hidden. Only then does it branch on the item type. It also serves as the
     * retry action after a product load error.
     */
    fun setUpDynamicButtons() {
        purchaseAvailable = false
        mainButtonLayout?.isVisible = true
        progressBar?.show(true)
        watchButtonGroup?.hide(false)
        purchaseButtonGroup?.hide(false)

        if (item is Purchase) setupButtonsForProduct() else setupButtonsForCollection()
    }

    //Cleanup
    private val disposables = CompositeDisposable()

    /**
     * `clear` cancels the pending subscriptions but leaves the container usable, so a later `item`
     * assignment can subscribe again.
     */
    fun dispose(){
        disposables.clear()
    }

    /**
     * Runs whatever click handler the purchase button has at that moment: the purchase or resume
     * logic, or the retry handler after a load error.
     */
    fun triggerPurchaseDialog() {
        purchaseButton?.callOnClick()
    }

    /**
     * Shares of the usable tablet width, applied once per button: 0.28 for each small button and
     * 0.36 for the main layout.
     */
    companion object {
        const val TABLET_BIG_BUTTONS_WIDTH_RATIO = 0.36f
        const val TABLET_SMALL_BUTTONS_WIDTH_RATIO = 0.28f
    }
}
