/*
 * Base Android view for one step of a subscription flow. It picks a TV or mobile layout from
 * Device.type, inflates it, looks up the shared title, description, logo, progress bar and content
 * views, and then passes the content container to the subclass through createContentView. The
 * title, description and logo setters adjust visibility, and on mobile they switch between two
 * lazily built ConstraintSets. showLoading and hideLoading cross-fade the content and the progress
 * bar, sharing the isLoading flag that the delayed spinner callback checks. Action-button
 * animation runs only on the TV layout, and messages go to a TvFullScreenDialog on TV when a
 * FragmentManager is given, or to an alert dialog otherwise.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.extension.showDialogIfNotFinishing
import tv.vhx.tv.home.TvFullScreenDialog
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ToastHelper
import tv.vhx.util.connectivity.NetworkHelper

/**
 * Default wait in milliseconds before showLoading fades in the progress bar: 2_000L is two
 * seconds.
 */
const val LOADING_DELAY_TOLERATION = 2_000L

abstract class AbstractStepView : RelativeLayout {

    companion object {
        const val MOBILE_LAYOUT = R.layout.subscription_step_view_layout
        const val TV_LAYOUT = R.layout.tv_subscription_step_view
    }

    /**
     * Set by showLoading and cleared by hideLoading; the delayed callback in showLoading reads it,
     * so a load that ends within loadingDelay never reveals the progress bar.
     */
    var isLoading = false

    /**
     * Subclasses can change this to lengthen or shorten the wait before the progress bar appears.
     */
    protected var loadingDelay: Long = LOADING_DELAY_TOLERATION

    open fun handleOwnAnimations(): Boolean = false

    /**
     * Looked up on every access rather than cached; both constraint sets are applied to this root.
     */
    val stepRootView: ConstraintLayout
        get() = findViewById(R.id.subscription_step_root)

    /**
     * Nullable, so the logo and progress-bar code keeps working with a layout that lacks those
     * ids.
     */
    private val logoImageView: ImageView?
    val titleTextView: TextView
    val descriptionTextView: TextView
    val progressBar: ProgressBar?
    protected val contentView: ViewGroup
    val contentContainerView: RelativeLayout
        get() = findViewById(R.id.subscription_step_container_content)

    /**
     * On TV the setter returns at once. A non-null drawable applies the visible-logo constraints
     * and sets the image, but only when the logo view exists. Null applies the hidden-logo
     * constraints.
     */
    var logoDrawable: Drawable?
        get() = logoImageView?.drawable
        set(value) {
            if (Device.type == Device.Type.TV) return
            if (value != null) {
                logoImageView?.let {
                    imageViewVisibleConstraints.applyTo(stepRootView)
                    it.setImageDrawable(value)
                }
            } else {
                imageViewHiddenConstraints.applyTo(stepRootView)
            }
        }

    /**
     * Cloned from the mobile layout XML, so applying it first resets every view to the XML
     * constraints. It then drops the logo from the chain: the title goes to the parent top with
     * bias 0, the description sits under the title, and the content container fills the space
     * below the description.
     */
    private val imageViewHiddenConstraints: ConstraintSet by lazy {
        val cs = ConstraintSet()
        cs.clone(context, R.layout.subscription_step_view_layout)

        // There is no logo, so the title is pinned to the parent top
        cs.connect(R.id.subscription_step_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cs.clear(R.id.subscription_step_title, ConstraintSet.BOTTOM)
        cs.setVerticalBias(R.id.subscription_step_title, 0.0f)
        cs.setVerticalChainStyle(R.id.subscription_step_title, ConstraintSet.CHAIN_PACKED)

        // Fixing description top constraint to title bottom
        cs.clear(R.id.subscription_step_description, ConstraintSet.BOTTOM)
        cs.connect(R.id.subscription_step_description, ConstraintSet.TOP, R.id.subscription_step_title, ConstraintSet.BOTTOM)

        // Fixing content container top constraint to description bottom
        cs.connect(R.id.subscription_step_container_content, ConstraintSet.TOP, R.id.subscription_step_description, ConstraintSet.BOTTOM)
        cs.setVerticalBias(R.id.subscription_step_container_content, 0.0f)
        // A height of 0 means match-constraints, so the container stretches between its top and
        // bottom constraints instead of wrapping its content.
        cs.constrainHeight(R.id.subscription_step_container_content, 0)
        cs
    }

    /**
     * Also cloned fresh from the mobile layout, so applying it undoes every change made by the
     * hidden set; it forces the logo visible and lets the content container wrap its content.
     */
    private val imageViewVisibleConstraints: ConstraintSet by lazy {
        val cs = ConstraintSet()
        cs.clone(context, R.layout.subscription_step_view_layout)
        cs.setVisibility(R.id.subscription_step_logo, View.VISIBLE)
        cs.constrainHeight(R.id.subscription_step_container_content, ConstraintSet.WRAP_CONTENT)
        cs
    }

    var title: CharSequence?
        get() = titleTextView.text
        /**
         * The JvmName stops this setter from clashing on the JVM with the setTitle(CharSequence?)
         * function declared below, which has the same signature.
         */
        @JvmName("updateTitle") set(value) {
            titleTextView.text = value
            titleTextView.visibility = if (Device.Type.TV == Device.type) {
                // On TV the title is hidden when there is no text
                if (value.isNullOrBlank()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                // On mobile the title stays VISIBLE even when it is null or blank.
                View.VISIBLE
            }
        }

    var description: CharSequence?
        get() = descriptionTextView.text
        /**
         * Renamed for the same reason as the title setter, because setDescription(CharSequence?)
         * is declared below.
         */
        @JvmName("updateDescription") set(value) {
            descriptionTextView.text = value
            descriptionTextView.visibility = if (Device.Type.TV == Device.type) {
                // On TV the description is hidden when there is no text
                if (value.isNullOrBlank()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                View.VISIBLE
            }
        }

    /**
     * JvmOverloads generates the one-, two- and three-argument constructors that Android uses when
     * creating the view from code or XML.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Inflation must come before every findViewById below. getLayoutResourceId reads only
        // Device.type, so it needs no instance state at this point.
        View.inflate(context, getLayoutResourceId(), this)

        logoImageView = this.findViewById(R.id.subscription_step_logo)
        // On mobile this applies the hidden-logo constraints, so every step starts without a logo
        // until one is assigned.
        logoDrawable = null

        titleTextView = this.findViewById(R.id.subscription_step_title)
        descriptionTextView = this.findViewById(R.id.subscription_step_description)
        progressBar = this.findViewById(R.id.subscription_progress_bar)
        contentView = this.findViewById(R.id.subscription_step_content)

        // The bar starts fully transparent and GONE, so the fade in showLoading goes from alpha 0
        // to 1.
        progressBar?.apply {
            alpha = 0f
        }
        progressBar?.visibility = View.GONE

        if (Device.type == Device.Type.TV) {
            val headingTextColor = Branded.tvIasGateTextColor
            // An exact Color.BLACK gate colour gives the light-theme primary text colour; any
            // other value gives white.
            val mainTextColor = when {
                headingTextColor == Color.BLACK -> VHXApplication.getColor(R.color.light_theme_primary_text_color)
                else -> VHXApplication.getColor(R.color.white)
            }
            titleTextView.setTextColor(mainTextColor)
            descriptionTextView.setTextColor(mainTextColor)
        }

        // Called last, from the base constructor, so subclass property initializers have not yet
        // run; createContentView can rely only on the views found above.
        createContentView(contentView)
    }

    @LayoutRes
    private fun getLayoutResourceId() = when (Device.type) {
        Device.Type.TV -> TV_LAYOUT
        else -> MOBILE_LAYOUT
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // On TV the step takes focus as soon as it is attached, so D-pad input reaches it.
        if (Device.type == Device.Type.TV) {
            requestFocus()
        }
    }

    abstract fun createContentView(container: ViewGroup)

    /**
     * Null unless a subclass supplies an analytics screen.
     */
    open val screen: Screen? get() = null

    /**
     * With loadingDelay at 2000, the content fades out over 300 ms right away. If hideLoading runs
     * at 1500 ms, isLoading is false when the callback fires at 2000 ms, so the bar never appears.
     */
    open fun showLoading() {
        isLoading = true

        // The end action makes the content INVISIBLE rather than GONE, so it keeps its layout
        // space.
        contentView.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction { contentView.visibility = View.INVISIBLE }
            .start()

        postDelayed({
            if (isLoading) {
                progressBar?.let { bar ->
                    bar.animate()
                        .alpha(1f)
                        .setDuration(300)
                        .withStartAction { bar.visibility = View.VISIBLE }
                        .withEndAction {}
                        .start()
                }
            }
        }, loadingDelay)
    }

    /**
     * The delayed callback posted by showLoading is not removed; clearing isLoading is what turns
     * it into a no-op.
     */
    open fun hideLoading() {
        contentView.animate()
            .alpha(1f)
            .setDuration(300)
            .withStartAction { contentView.visibility = View.VISIBLE }
            .withEndAction {}
            .start()

        progressBar?.let { bar ->
            bar.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction { bar.visibility = View.INVISIBLE }
                .start()
        }

        isLoading = false
    }

    /**
     * On the mobile layout this does nothing.
     */
    open fun showActionButtons() {
        // Only the TV layout fades the action buttons in
        if (getLayoutResourceId() == TV_LAYOUT) {
            contentView.animate().alpha(1f).setDuration(300)
                .withStartAction { contentView.visibility = View.VISIBLE }.withEndAction {}.start()
            // Make sure action buttons are focused so user can easily navigate back and forth
            if (!contentView.isFocused) {
                // Posting defers the focus request to a later pass of the message queue.
                contentView.post {
                    contentView.requestFocus()
                }
            }
        }
    }

    /**
     * @param onEndAction on the TV layout, executed once the hide animation is finished, or immediately when [animate] is false
     */
    open fun hideActionButtons(animate: Boolean = true, onEndAction: () -> Unit = {}) {
        // Only the TV layout fades the action buttons out
        if (getLayoutResourceId() == TV_LAYOUT) {
            // The animated path calls onEndAction after the 300 ms fade and leaves visibility
            // unchanged at alpha 0. The immediate path also sets INVISIBLE. On the mobile layout
            // onEndAction is never called.
            if (animate) {
                contentView.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .withEndAction {
                            onEndAction()
                        }
                        .start()
            } else {
                contentView.alpha = 0f
                contentView.visibility = View.INVISIBLE
                onEndAction()
            }
        }
    }

    /**
     * Fades the buttons out, runs updateBlock while they are hidden, then fades them back in and
     * refocuses them. On the mobile layout neither updateBlock nor showActionButtons runs, because
     * hideActionButtons never calls onEndAction there.
     */
    fun updateActionButtons(updateBlock: () -> Unit) {
        hideActionButtons(onEndAction = {
            updateBlock()
            showActionButtons()
        })
    }

    open fun showNetworkError() {
        // With a network available the message reports a connection issue; without one it reports
        // that there is no connection.
        val messageId = if (NetworkHelper.isNetworkAvailable(context)) {
            R.string.general_errors_connection_issue_message_error
        } else {
            R.string.general_no_connection_error
        }
        ToastHelper.showToast(context, messageId)
    }

    fun showMessage(@StringRes messageResourceId: Int, fragmentManager: FragmentManager? = null, onDismissListener: ((DialogInterface) -> Unit)? = null) {
        // Without a fragmentManager, TV falls back to the alert-dialog branch.
        if (Device.type == Device.Type.TV && fragmentManager != null) {

            TvFullScreenDialog()
                    .setTitle(messageResourceId)
                    .setupCancelButton(R.string.general_ok_button)
                    .setOnDismissListener(onDismissListener)
                    .show(fragmentManager)
        } else {
            this.context?.showDialogIfNotFinishing {
                it.setMessage(VHXApplication.getString(messageResourceId))
                it.setCancelable(true)
                // Only the mobile layout adds the contact-support button; its label formats the
                // help-notice string around the contact-support text.
                if (getLayoutResourceId() == MOBILE_LAYOUT) {
                    val contactSupport = context.getString(R.string.subscription_plans_help_notice_text, context.getString(R.string.general_contact_support_text))
                    it.setPositiveButton(contactSupport) { _, _ ->
                        VHXApplication.openZendeskActivityOrEmail(context)
                    }
                }
                // The same listener fires however the dialog is dismissed, including through
                // Cancel or the back button.
                it.setOnDismissListener(onDismissListener)
                it.setNegativeButton(R.string.general_cancel_button, null)
            }
        }
    }

    /**
     * Resolves the string and assigns it through the title property, so the TV rule for blank
     * titles still applies.
     */
    fun setTitle(@StringRes titleRes: Int) {
        title = context.getString(titleRes)
    }

    fun setDescription(@StringRes descriptionRes: Int) {
        description = context.getString(descriptionRes)
    }

    /**
     * Java-callable overload that delegates to the property setter.
     */
    fun setTitle(title: CharSequence?) {
        this.title = title
    }

    fun setDescription(description: CharSequence?) {
        this.description = description
    }
}
