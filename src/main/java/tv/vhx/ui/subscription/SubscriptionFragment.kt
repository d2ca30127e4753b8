/*
 * Runs a multi-step subscription flow inside one fragment. The factory methods store launch flags
 * in the arguments, and onCreate copies them into fields. setupCurrentStep picks the first
 * SubscriptionStep from those flags, the stored preferences and the SubscriptionManager's saved
 * step. Each step reports navigation through onNavigationCallback to handleNavigation, which calls
 * setStep. setStep swaps the step's view into the content container, toggles the bar and blur,
 * sends analytics, saves the step in the manager and refreshes the back and close buttons.
 * onBackPressed uses isFinishingStep to choose between resetting to Start, passing the press to
 * the step and leaving it to the host.
 */
package tv.vhx.ui.subscription

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.extension.lazyBind
import tv.vhx.extension.scaleTopCenter
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.stepviews.signup.FinishSubscriptionStepView
import tv.vhx.util.Device
import tv.vhx.util.ui.theme.ThemeManager
import java.util.concurrent.TimeUnit

class SubscriptionFragment : BaseFragment() {

    companion object {
        private const val SKIP_START_STEP_KEY = "SubscriptionFragment.SkipStart"
        private const val LAUNCH_FOR_RENEW_STEP_KEY = "SubscriptionFragment.LaunchForRenew"
        private const val LAUNCH_FOR_IN_APP_KEY = "SubscriptionFragment.LaunchForInApp"
        private const val PRODUCT_ID_KEY = "SubscriptionFragment.ProductId"

        /**
         * skipStartStep only matters in onBackPressed: when true, a back press on a step whose
         * previous step is Start is not consumed here.
         */
        fun newInstance(skipStartStep: Boolean = false) = SubscriptionFragment().apply {
            arguments = Bundle().apply {
                putBoolean(SKIP_START_STEP_KEY, skipStartStep)
            }
        }

        fun newInstanceForRenew() = SubscriptionFragment().apply {
            arguments = Bundle().apply {
                putBoolean(LAUNCH_FOR_RENEW_STEP_KEY, true)
            }
        }

        /**
         * setupCurrentStep uses the in-app branches only when inAppId is non-null and productId is
         * above zero; productId also tags analytics events.
         */
        fun newInstanceForInApp(inAppId: String, productId: Long) = SubscriptionFragment().apply {
            arguments = Bundle().apply {
                putString(LAUNCH_FOR_IN_APP_KEY, inAppId)
                putLong(PRODUCT_ID_KEY, productId)
            }
        }
    }

    /**
     * Stays null when homeActivity or its subscriptionHandler is missing; then setupCurrentStep
     * shows no step and setStep saves nothing.
     */
    private var subscriptionManager: SubscriptionManager? = null
    private var skipStart: Boolean = false
    private var launchedForRenew: Boolean = false
    private var inAppId: String? = null
    /**
     * -1 marks no product; every use tests productId > 0, so 0 is treated as absent too.
     */
    private var productId: Long = -1L

    private val subscriptionStepViewMaxWidth: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.subscription_step_max_width)
    }

    private val backgroundImageView: ImageView? by lazyBind(R.id.subscription_fragment_background)
    private val backButton: View? by lazyBind(R.id.subscription_fragment_back_button)
    private val closeButton: View? by lazyBind(R.id.subscription_fragment_close_button)
    private val blurView: View? by lazyBind(R.id.subscription_fragment_blur_view)
    private val stepContentContainer: ViewGroup? by lazyBind(R.id.subscription_fragment_content)

    private var currentStep: SubscriptionStep<out AbstractStepView>? = null
    /**
     * Set when a step sends Finish; only the onBackPressed branch that reopens Start clears it.
     */
    private var isFinishingStep = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments every flag falls back to its default, which gives the plain flow.
        skipStart = arguments?.getBoolean(SKIP_START_STEP_KEY, false) ?: false
        launchedForRenew = arguments?.getBoolean(LAUNCH_FOR_RENEW_STEP_KEY, false) ?: false
        inAppId = arguments?.getString(LAUNCH_FOR_IN_APP_KEY, null)
        productId = arguments?.getLong(PRODUCT_ID_KEY, -1L) ?: -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflate(inflater, R.layout.fragment_subscription, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each button disables itself for one second after a tap, so rapid taps cannot fire
        // several back or finish actions.
        backButton?.let { button ->
            val sleepTime = TimeUnit.SECONDS.toMillis(1)
            button.setOnClickListener {
                button.isEnabled = false
                button.postDelayed({ button.isEnabled = true }, sleepTime)
                onNavigationButtonPressed(button.id)
            }
        }
        closeButton?.let { button ->
            val sleepTime = TimeUnit.SECONDS.toMillis(1)
            button.setOnClickListener {
                button.isEnabled = false
                button.postDelayed({ button.isEnabled = true }, sleepTime)
                onNavigationButtonPressed(button.id)
            }
        }
        blurView?.visibility = View.INVISIBLE

        val maxWidth: Int = subscriptionStepViewMaxWidth
        val maxScreenDimension: Int = Device.smallerScreenDimension

        // Width is the smaller of the dimen limit and the smaller screen side: a 600 px limit on a
        // 1080 px wide screen gives 600, and on a 480 px screen gives 480.
        stepContentContainer?.layoutParams?.width = if (maxScreenDimension > maxWidth) maxWidth else maxScreenDimension
        backgroundImageView?.scaleTopCenter()

        setupCurrentStep()
    }

    override fun onResume() {
        super.onResume()
        // Retries the setup when onViewCreated could not build a SubscriptionManager.
        if (currentStep == null) {
            setupCurrentStep()
        }
        currentStep?.onResume()
    }

    private fun setupCurrentStep() {
        val activity = homeActivity
        val subscriptionHandler = activity?.subscriptionHandler
        subscriptionManager = if (activity != null && subscriptionHandler != null) {
            SubscriptionManager(activity, subscriptionHandler)
        } else {
           null
        }
        val preferences = VHXApplication.preferences
        val inAppPurchaseData = preferences.pendingSubscriptionPurchaseData

        subscriptionManager?.let { subscriptionManager ->
            val inAppId = this.inAppId
            // Branch order decides precedence. Renew always opens Plans. An in-app launch with a
            // pending purchase resumes at FinishSubscription. An in-app launch while logged out
            // opens SignUp. A logged-in user whose saved step is Start skips to Plans. Otherwise
            // the saved step resumes. Example: inAppId set, productId 5, no pending data and
            // logged in falls to the fourth branch.
            val step: SubscriptionStep<out AbstractStepView> = when {
                launchedForRenew -> SubscriptionStep.Plans(subscriptionManager)
                inAppId != null && productId > 0L && inAppPurchaseData != null -> {
                    // Without a stored pending user, one is built from the saved email, or from an
                    // empty string if there is none.
                    val pendingSubscriptionUser = preferences.pendingSubscriptionUser ?: SubscriptionUser(
                        email = preferences.userEmail.orEmpty()
                    )
                    SubscriptionStep.FinishSubscription(subscriptionManager, null, pendingSubscriptionUser, inAppPurchaseData, productId)
                }
                inAppId != null && productId > 0L && !preferences.isLoggedIn -> SubscriptionStep.SignUp(subscriptionManager, null, null, inAppId, productId)
                preferences.isLoggedIn && subscriptionManager.getCurrentSubscriptionStep() is SubscriptionStep.Start -> SubscriptionStep.Plans(subscriptionManager)
                else -> subscriptionManager.getCurrentSubscriptionStep()
            }

            // The callback must be attached before setStep, or the step's navigation actions would
            // reach nothing.
            step.onNavigationCallback = { handleNavigation(it) }
            setStep(step)
        }
    }

    fun setStep(step: SubscriptionStep<out AbstractStepView>) {
        val oldStep = currentStep
        currentStep = step

        step.let {
            // Start hides the navigation bar and fades the blur out over 300 ms. Every other step
            // shows the bar and fades the blur in.
            if (step is SubscriptionStep.Start) {
                findViewById<View>(R.id.subscription_fragment_navigation_bar)?.visibility = View.GONE
                blurView?.apply {
                    animate().alpha(0f).setDuration(300).withEndAction { visibility = View.INVISIBLE }.start()
                }
            } else {
                findViewById<View>(R.id.subscription_fragment_navigation_bar)?.visibility = View.VISIBLE
                blurView?.apply {
                    animate()
                        .alpha(1f)
                        .setDuration(300)
                        .withStartAction { visibility = View.VISIBLE }
                        .withEndAction { }
                        .start()
                }
            }
            animateLayout(it, oldStep)
        }

        // A screen event is sent only when the step object differs from the previous one and its
        // view has a screen.
        step.takeUnless { oldStep == step }?.view?.screen?.let { screen ->
            AnalyticsClient.sendScreenEvent(
                uri = screen,
                productId = if (productId > 0) productId else null
            )
        }

        if (step is SubscriptionStep.SignUp) {
            AnalyticsClient.sendEvent(
                PlatformEventType.COMMUNICATIONS_CONFIRMATION_VIEW,
                productId = if (productId > 0) productId else null
            )
        }

        // Saving the step lets a later setupCurrentStep resume it through
        // getCurrentSubscriptionStep.
        subscriptionManager?.setCurrentSubscriptionStep(step)
        setupNavigationButtons()
    }

    private fun animateLayout(nextStep: SubscriptionStep<out AbstractStepView>, oldStep: SubscriptionStep<out AbstractStepView>?) {
        // When both steps share a view there is nothing to swap, and adding it again to the
        // container is avoided.
        if (nextStep.view == oldStep?.view) return

        nextStep.view?.let { newView ->
            newView.apply {
                isFocusable = true
                stepContentContainer?.addView(this)
                // Steps that report handleOwnAnimations as true skip this; the others fade in over
                // 400 ms after a 200 ms delay.
                if (!handleOwnAnimations()) {
                    this.alpha = 0f
                    this.visibility = View.VISIBLE
                    animate().alpha(1f).setDuration(400).startDelay = 400 / 2
                }
                // Clear focus from previously focused view.
                view?.let { rootView -> rootView.postDelayed({ rootView.clearFocus() }, 100) }
            }
        }

        // The old view loses focus, is hidden and is removed from the container right away.
        oldStep?.view?.let { oldView ->
            oldView.animate().alpha(0f).apply {
                duration = 400
                oldView.isFocusable = false
                oldView.visibility = View.GONE
                stepContentContainer?.removeView(oldView)
            }
        }
    }

    fun setupNavigationButtons() {
        val currentStep = currentStep
        val hasPreviousStep = currentStep?.previousStep != null
        // Back shows only when a previous step exists and the current step is not final.
        backButton?.visibility = if (hasPreviousStep && currentStep?.isFinalStep() != true) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        // isConfirmationStep is true only when the current view is a FinishSubscriptionStepView in
        // ERROR state.
        val isConfirmationStep = (currentStep?.view as? FinishSubscriptionStepView)?.state == FinishSubscriptionStepView.State.ERROR
        // Close is hidden on a final step, or on Start while browsing is disabled, unless that
        // error state holds.
        closeButton?.visibility = if ((currentStep?.isFinalStep() == true || (VHXApplication.preferences.isBrowsingEnabled.not() && currentStep is SubscriptionStep.Start)) && !isConfirmationStep) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Back defers to the activity. Close calls finish on the current step, and does nothing when
     * no step is set.
     */
    internal fun onNavigationButtonPressed(id: Int) {
        when (id) {
            R.id.subscription_fragment_back_button -> {
                homeActivity?.onBackPressed()
            }
            R.id.subscription_fragment_close_button -> {
                currentStep?.finish()
            }
        }
    }

    private fun handleNavigation(actionType: NavigationActionType) {
        when (actionType) {
            is NavigationActionType.Next -> {
                setStep(actionType.nextStep)
            }
            is NavigationActionType.Back -> {
                setStep(actionType.previousStep)
            }
            is NavigationActionType.Finish -> {
                // The flag is set before the activity back calls below, so this fragment's
                // onBackPressed takes a finishing branch if it is consulted.
                isFinishingStep = true
                when (currentStep) {
                    is SubscriptionStep.Plans -> {
                        homeActivity?.onBackPressed()
                    }
                    is SubscriptionStep.SwitchAPIEndpoint -> {
                        // Stores the step's target server as the base URL, resets RestClient, then
                        // signs out.
                        val endpoint = (currentStep as SubscriptionStep.SwitchAPIEndpoint).targetServerURI

                        VHXApplication.preferences.baseUrl = endpoint
                        RestClient.reset()

                        homeActivity?.signOut()
                    }
                    is SubscriptionStep.Success -> {
                        // The activity back call runs before onSubscribeSuccess.
                        homeActivity?.onBackPressed()
                        homeActivity?.onSubscribeSuccess()
                    }
                    is SubscriptionStep.Browse -> {
                        // Enabling browsing here also changes the close-button rule for Start and
                        // the first branch of onBackPressed.
                        VHXApplication.preferences.isBrowsingEnabled = true

                        homeActivity?.onBackPressed()
                    }
                    else -> {
                        homeActivity?.onBackPressed()
                    }
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // When finishing while browsing is enabled or the user is logged in, the saved step is
        // reset to Start without being shown. The method returns false so the host handles the
        // press. When finishing otherwise, the flag is cleared and Start is shown and consumed.
        // When not finishing, any non-Start step gets the press, unless skipStart is true and its
        // previous step is Start. Example: with skipStart true, a Plans step whose previous step
        // is Start returns false.
        if (isFinishingStep && (VHXApplication.preferences.isBrowsingEnabled || VHXApplication.preferences.isLoggedIn)) {
            subscriptionManager?.let { it.setCurrentSubscriptionStep(SubscriptionStep.Start(it)) }
        } else if (isFinishingStep) {
            subscriptionManager?.let { manager ->
                isFinishingStep = false
                // A fresh Start instance needs its own callback, otherwise its navigation would
                // not reach handleNavigation.
                setStep(SubscriptionStep.Start(manager).apply { onNavigationCallback = { handleNavigation(it) } })
                return true
            }
        } else if (currentStep !is SubscriptionStep.Start && (skipStart.not() || currentStep?.previousStep !is SubscriptionStep.Start)) {
            currentStep?.onBackPressed()
            return true
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reloads the background from the theme attribute, which can resolve to a different
        // drawable under the new configuration.
        backgroundImageView?.let { view ->
            view.setImageResource(ThemeManager.getAttributeDrawable(view.context, R.attr.subscriptionBackground))
        }
    }
}
