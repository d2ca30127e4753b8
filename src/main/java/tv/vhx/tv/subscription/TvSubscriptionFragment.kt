/*
 * Runs a TV subscription flow that shows one SubscriptionStep view at a time inside a container,
 * picking the first step from a launch mode stored in the fragment arguments. setupCurrentStep
 * builds a SubscriptionManager from the hosting TvHomeActivity's subscription handler, picks the
 * step, routes the step's navigation callback to handleNavigationAction and passes the step to
 * setStep. setStep swaps the views, sends analytics and tells the manager which step is current.
 * Navigation callbacks and back presses then either call setStep again or close the flow through
 * the activity. If there is no TvHomeActivity host or no subscription handler, no step is built
 * and currentStep stays null.
 */
package tv.vhx.tv.subscription

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.extension.orZero
import tv.vhx.inapp.Subscription
import tv.vhx.tv.TvBaseFragment
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.ui.subscription.NavigationActionType
import tv.vhx.ui.subscription.SubscriptionStep
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.util.Branded

class TvSubscriptionFragment : TvBaseFragment() {

    /**
     * Holds the step whose view is in the container. It stays null until setupCurrentStep finds a
     * manager, which is why onResume retries the setup.
     */
    private var currentStep: SubscriptionStep<out AbstractStepView>? = null
        private set
    private var subscriptionManager: SubscriptionManager? = null
    /**
     * Set only by a Finish navigation action. onBackPressed reads it to choose between letting the
     * back press through and going back to a fresh Start step.
     */
    private var isFinishingStep = false

    private var shouldBack = true
    private var launchMode = LaunchMode.START

    /**
     * The container counts as visible only when translationX is exactly 0. A container that is
     * partly slid out, even mid-animation, counts as hidden. A layout without actionsContainer
     * also gives false.
     */
    fun isActionContainerVisible() = requireView().findViewById<FrameLayout>(R.id.actionsContainer)?.let { it.translationX == 0f } == true

    private val homeActivity: TvHomeActivity? get() = (activity as? TvHomeActivity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            shouldBack = getBoolean(SHOULD_BACK, shouldBack)
            getString(LAUNCH_MODE, null)?.let {
                // valueOf throws for a name that is not a LaunchMode constant. The factories below
                // write the name with LaunchMode.name, so the two match.
                launchMode = LaunchMode.valueOf(it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tv_subscription, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCurrentStep()
    }

    override fun onResume() {
        super.onResume()
        // Covers the case where the host had no subscription handler when the view was created.
        if (currentStep == null) {
            setupCurrentStep()
        }
        currentStep?.onResume()
    }

    override fun onPause() {
        super.onPause()
        (currentStep as? SubscriptionStep.TvSignIn)?.apply {
            dispose()
            previousStep?.run { this@apply.goBack(this) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The target fragment gets RESULT_OK only if the step showing at destruction is a final
        // step. A null step gives RESULT_CANCELED.
        val resultCode = if (currentStep?.isFinalStep() == true) Activity.RESULT_OK else Activity.RESULT_CANCELED
        targetFragment?.onActivityResult(targetRequestCode, resultCode, null)
    }

    private fun setupCurrentStep() {
        // Builds a new manager on every call, so a retry from onResume never reuses an old one.
        subscriptionManager = homeActivity?.let { activity ->
            activity.subscriptionHandler?.let {
                SubscriptionManager(activity, it)
            }
        }
        subscriptionManager?.apply {

            val step = when (launchMode) {
                LaunchMode.SIGN_IN -> SubscriptionStep.TvSignIn(this)
                LaunchMode.RENEW -> SubscriptionStep.Plans(this)
                LaunchMode.BUY_OR_RENT -> {
                    // getLong already gives 0 for a missing key. orZero also maps a null arguments
                    // bundle to 0.
                    val purchaseId: Long = arguments?.getLong(PURCHASE_ID).orZero()
                    val buyInApp = arguments?.getParcelable<Subscription>(BUY_IN_APP)
                    val rentInApp = arguments?.getParcelable<Subscription>(RENT_IN_APP)
                    SubscriptionStep.BuyOrRent(this, purchaseId, buyInApp, rentInApp)
                }
                LaunchMode.FINISH_SUBSCRIPTION -> {
                    val user = VHXApplication.preferences.pendingSubscriptionUser
                    // Needs both stored values: purchase data and a user give FinishSubscription,
                    // purchase data without a user gives SignUp, and no purchase data gives Start.
                    VHXApplication.preferences.pendingSubscriptionPurchaseData?.let { purchaseData ->
                        user?.let {
                            SubscriptionStep.FinishSubscription(this, null, it, purchaseData)
                        } ?: SubscriptionStep.SignUp(this)
                    } ?: SubscriptionStep.Start(this)
                }
                // The free brand and Amazon installs go straight to SignUp. All other installs
                // must pass through Plans first.
                LaunchMode.SIGN_UP -> if (Branded.isFree || VHXApplication.wasInstalledFromAmazon) {
                    SubscriptionStep.SignUp(this)
                } else {
                    SubscriptionStep.Plans(this)
                }
                else -> {
                    // Reached for START and RESTORE. A logged-in user skips Start and goes to
                    // Plans.
                    if (VHXApplication.preferences.isLoggedIn) {
                        SubscriptionStep.Plans(this)
                    } else {
                        SubscriptionStep.Start(this)
                    }
                }
            }

            step.apply {
                onNavigationCallback = { action ->
                    handleNavigationAction(action)
                }
                // setStep runs before restoreSubscription, so currentStep and the manager's step
                // are already this step when the restore begins.
                setStep(this)
                if (launchMode == LaunchMode.RESTORE) {
                    restoreSubscription()
                }
            }

        }
    }

    fun setStep(step: SubscriptionStep<out AbstractStepView>, animate: Boolean = true) {
        val previousStep = currentStep

        currentStep = step

        var stepForTracking: SubscriptionStep<*>? = null

        step.view?.apply {
            if (animate) {
                // animateLayout receives the previous view so it can fade the new view in and
                // detach the old one.
                animateLayout(this, previousStep?.view)
            } else {
                // Without animation, the action buttons are hidden, the views are swapped at once,
                // and the buttons return after 200 ms.
                hideActionButtons(false)
                requireView().findViewById<FrameLayout>(R.id.container)?.removeView(previousStep?.view)
                requireView().findViewById<FrameLayout>(R.id.container)?.addView(this)
                postDelayed({ showActionButtons() }, 200)
            }
        }

        // Calling setStep again with the same step sends no screen event. The SignUp event below
        // is sent on every call, even for a repeated step.
        if (step != previousStep) {
            stepForTracking = step
        }

        stepForTracking?.view?.screen?.apply {
            AnalyticsClient.sendScreenEvent(this)
        }

        if (step is SubscriptionStep.SignUp) {
            AnalyticsClient.sendEvent(PlatformEventType.COMMUNICATIONS_CONFIRMATION_VIEW)
        }

        subscriptionManager?.setCurrentSubscriptionStep(step)
    }

    private fun animateLayout(next: View, oldView: View?) {
        // Adding a view that already has a parent throws IllegalStateException, so setting the
        // same view again must do nothing.
        if (next == oldView) {
            return
        }

        // Make sure the button container is showing!
        showActionContainer()

        next.alpha = 0f
        next.visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.container)?.addView(next)

        val duration = 400L
        // The new view waits duration / 2 = 200 ms and then fades from 0 to 1 over 400 ms.
        next.animate().alpha(1f).setDuration(duration).apply {
            startDelay = duration / 2
        }

        oldView?.apply {
            animate().alpha(0f).setDuration(duration)
            // The old view is hidden and removed from the container in the same call that starts
            // its fade-out.
            visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.container)?.removeView(this)
        }
    }

    private fun handleNavigationAction(action: NavigationActionType) {
        when (action) {
            is NavigationActionType.Back -> setStep(action.previousStep)
            is NavigationActionType.Next -> setStep(action.nextStep, action.animate)
            is NavigationActionType.Finish -> {
                isFinishingStep = true
                when (currentStep) {
                    is SubscriptionStep.Browse, is SubscriptionStep.Success -> {
                        VHXApplication.preferences.isBrowsingEnabled = true
                        homeActivity?.updatePermission()
                        homeActivity?.onBackPressed()
                    }
                    else -> homeActivity?.onBackPressed()
                }
            }
        }
    }

    /**
     * Returning true means the back press was handled here. Returning false lets the host continue
     * its own back handling.
     */
    override fun onBackPressed(): Boolean {
        var result: Boolean

        // After a finish, when browsing is enabled or the user is logged in, the manager is reset
        // to Start without showing it, and the back press passes through.
        if (isFinishingStep && (VHXApplication.preferences.isBrowsingEnabled || VHXApplication.preferences.isLoggedIn)) {
            subscriptionManager?.apply {
                setCurrentSubscriptionStep(SubscriptionStep.Start(this))
            }
            result = false
        } else if (isFinishingStep) {
            // After a finish with neither browsing nor login, the flag is cleared and a fresh
            // Start step is shown. The result is false only when there is no manager.
            result = subscriptionManager?.let {
                isFinishingStep = false
                val step = SubscriptionStep.Start(it)
                step.onNavigationCallback = { handleNavigationAction(it) }
                setStep(step)
                true
            } ?: false
        } else if (currentStep is SubscriptionStep.Start && !VHXApplication.preferences.isBrowsingEnabled) {
            // Backing out of Start when browsing is off has no screen to return to, so the whole
            // activity closes.
            homeActivity?.finish()
            result = true
        } else if (currentStep is SubscriptionStep.Start) {
            result = false
        } else {
            // Any other step handles the back press itself, typically by navigating through its
            // callback.
            currentStep?.onBackPressed()
            result = true
        }

        // Runs after every branch, so the actions container is always brought back after a back
        // press.
        showActionContainer()

        return result
    }

    fun hideActionsContainer() {
        val actionContainer = requireView().findViewById<FrameLayout>(R.id.actionsContainer)

        actionContainer?.apply {
            if (!isActionContainerVisible()) {
                return
            }

            // Slides the container right by its own width and makes it INVISIBLE once the slide
            // ends.
            animate()
                .setInterpolator(AccelerateDecelerateInterpolator())
                .translationX(this.width.toFloat())
                .withEndAction {
                    visibility = View.INVISIBLE
                }
                .start()
        }
    }

    fun showActionContainer(animate: Boolean = true) {
        val actionContainer = requireView().findViewById<FrameLayout>(R.id.actionsContainer)
        actionContainer?.apply {
            // Returns early when translationX is already 0, so a container at rest is never
            // animated again.
            if (isActionContainerVisible()) {
                return
            }

            if (animate) {
                animate()
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .translationX(0f)
                    .withStartAction {
                        visibility = View.VISIBLE
                    }
                    .start()
            } else {
                translationX = 0f
            }
        }
    }

    /**
     * onCreate stores and parses these by name, so renaming a constant breaks argument bundles
     * written with the old name.
     */
    enum class LaunchMode {
        START,
        RENEW,
        SIGN_UP,
        FINISH_SUBSCRIPTION,
        SIGN_IN,
        RESTORE,
        BUY_OR_RENT
    }

    companion object {
        private const val LAUNCH_MODE = "TvSubscriptionFragment.LaunchMode"
        private const val PURCHASE_ID = "TvSubscriptionFragment.PurchaseId"
        private const val BUY_IN_APP = "TvSubscriptionFragment.BuyInApp"
        private const val RENT_IN_APP = "TvSubscriptionFragment.RentInApp"
        private const val SHOULD_BACK = "TvSubscriptionFragment.ShouldBack"

        /**
         * Writes only the launch mode. The purchase keys stay absent, so BUY_OR_RENT started this
         * way reads purchase id 0 and null subscriptions.
         */
        fun newInstance(launchMode: LaunchMode): TvSubscriptionFragment {
            return TvSubscriptionFragment().apply {
                arguments = Bundle().apply {
                    putString(LAUNCH_MODE, launchMode.name)
                }
            }
        }

        /**
         * The in-app subscriptions may be null. putParcelable stores null, and setupCurrentStep
         * reads it back as null.
         */
        fun newInstanceForBuyOrRent(purchase: Purchase, buyInApp: Subscription?, rentInApp: Subscription?): TvSubscriptionFragment {
            val fragment = TvSubscriptionFragment()
            val args = Bundle()
            args.putString(LAUNCH_MODE, LaunchMode.BUY_OR_RENT.name)
            args.putLong(PURCHASE_ID, purchase.id)
            args.putParcelable(BUY_IN_APP, buyInApp)
            args.putParcelable(RENT_IN_APP, rentInApp)
            fragment.arguments = args
            return fragment
        }

    }
}
