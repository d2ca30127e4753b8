package tv.vhx

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.concurrent.TimeUnit

/**
 * A screen pushed over the home screen (a collection, a video). On tablets it can show as a modal
 * over a dim background that closes it; it has a no-network overlay whose retry reloads it.
 */
open class ModalBaseFragment : BaseFragment() {

    /**
     * Read only in inflate, so changing it after the view exists has no effect on that view.
     */
    private var useModalLayout = false

    /** True once the postponed enter transition has started; taps wait for it. */
    var hasStartedPostponedTransition = false
        private set

    /** Call before [inflate]: wraps the content in the modal layout. */
    fun setUseModalLayout(useModalLayout: Boolean) {
        this.useModalLayout = useModalLayout
    }

    override fun inflate(inflater: LayoutInflater, layout: Int, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.fragment_modal_base, container, false) as ViewGroup
        // Passing root without attaching gives content layout params from root, which the margin
        // step below copies.
        val content = inflater.inflate(layout, root, false)
        if (useModalLayout) {
            val dimBackground = root.findViewById<View>(R.id.modal_dim_background)
            dimBackground.visibility = View.VISIBLE
            dimBackground.setOnClickListener(RefreshClickListener(dimBackground, TimeUnit.SECONDS.toMillis(1), this))
            val margin = resources.getDimensionPixelSize(R.dimen.modal_margin)
            // Copies the inflated params and sets the same modal margin on all four sides.
            content.layoutParams = FrameLayout.LayoutParams(content.layoutParams).apply { setMargins(margin, margin, margin, margin) }
        }
        // Index 1 places the content after the base layout's first child, so it draws above that
        // child and below the children after it.
        root.addView(content, 1)
        // The overlay is hidden before the retry runs, so a retry that shows it again at once
        // leaves it visible.
        root.findViewById<View>(R.id.no_network_retry_button).setOnClickListener {
            hideNoNetworkOverlay()
            onNetworkRetry()
        }
        return root
    }

    override fun startPostponedEnterTransition() {
        super.startPostponedEnterTransition()
        // Set after super, so the flag is true only once the transition has really been started.
        hasStartedPostponedTransition = true
    }

    fun showNoNetworkOverlay() {
        // Does nothing while the fragment has no view.
        findViewById<View>(R.id.no_network_overlay)?.visibility = View.VISIBLE
    }

    fun hideNoNetworkOverlay() {
        findViewById<View>(R.id.no_network_overlay)?.visibility = View.GONE
    }

    /** The no-network overlay's retry was tapped. */
    open fun onNetworkRetry() = Unit

    open fun onToolbarOptionsItemSelected(item: MenuItem): Boolean = false

    /** The user signed in or out while this screen was open. */
    open fun onAuthenticateStateChanged(isAuthenticated: Boolean) = Unit

    /** The dim background around the modal was tapped: the screen closes. */
    fun onDimBackgroundPressed() {
        // Closes through the activity's back handling, the same path the back key takes.
        activity?.onBackPressed()
    }
}
