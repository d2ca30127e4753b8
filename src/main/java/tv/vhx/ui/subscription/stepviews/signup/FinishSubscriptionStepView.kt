/*
 * Runs the last signup step, which waits for a subscription to finish and switches between a
 * loading screen and a network-error screen with retry and support actions. createContentView
 * inflates a phone or TV layout and wires its buttons to callbacks the caller sets. Attaching the
 * view to a window runs the entrance animation, which sets the INITIAL state and starts the
 * spinner. The shared state field decides which spinner showLoading and hideLoading animate, so it
 * must be assigned before they run. Callers move between states through setState, which does
 * nothing while the state is still null.
 */
package tv.vhx.ui.subscription.stepviews.signup

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.Screen
import tv.vhx.extension.underline
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.stepviews.LOADING_DELAY_TOLERATION
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.util.Device

class FinishSubscriptionStepView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    companion object {
        const val MOBILE_LAYOUT = R.layout.subscription_setting_thins_up_layout
        const val TV_LAYOUT = R.layout.tv_subscription_setting_thins_up_layout
    }

    /**
     * State stays null until the entrance animation runs; only runEntranceAnimation,
     * showInitialState and showNetworkError assign it.
     */
    enum class State {
        INITIAL,
        ERROR
    }

    /**
     * Both callbacks default to no-ops; they run from the button click listeners, and
     * onContinueLaterClick also runs from the OK button of the repeated-error dialog in setState.
     */
    var onRetryButtonClick: () -> Unit = { }
    var onContinueLaterClick: () -> Unit = { }

    var state: State? = null
        private set

    /**
     * Read on every access, so a TV device gets the TV layout and every other device type gets the
     * mobile one.
     */
    private val layoutResourceId: Int get() = when (Device.type) {
        Device.Type.TV -> TV_LAYOUT
        else -> MOBILE_LAYOUT
    }

    private var buttonProgressBar: ProgressBar? = null
    internal var retryButton: View? = null
    /**
     * Null when retryButton is null or is not an IconDescriptionButton, so on such layouts the
     * label changes in showLoading and hideLoading are skipped.
     */
    private val retryIconDescriptionButton get() = retryButton as? IconDescriptionButton
    internal var supportButton: TextView? = null

    /**
     * Held as one instance so hideLoading can remove from uiHandler the same runnable that the TV
     * entrance animation posted.
     */
    private val showLoadingRunnable = Runnable { showLoading() }

    override fun createContentView(container: ViewGroup) {
        View.inflate(context, layoutResourceId, container)

        // The help notice string is formatted with the contact-support text, and then only that
        // inserted text is underlined.
        findViewById<TextView>(R.id.new_account_support_button)?.apply {
            text = context.getString(R.string.subscription_plans_help_notice_text)
                .format(context.getString(R.string.general_contact_support_text))
                .underline(context.getString(R.string.general_contact_support_text))
            setOnClickListener { VHXApplication.openZendeskActivityOrEmail(context) }
        }.also { supportButton = it }

        findViewById<View>(R.id.new_account_retry_button)?.apply {
            val buttonDelay = TimeUnit.SECONDS.toMillis(1L)
            setOnClickListener {
                // Prevent clicking button multiple times
                isEnabled = false
                // The re-enable is posted on the button itself; the callback runs right after
                // disabling, so a second tap within the following 1000 ms is ignored.
                postDelayed({ isEnabled = true }, buttonDelay)
                onRetryButtonClick()
            }
        }.also { retryButton = it }

        buttonProgressBar = findViewById<ProgressBar>(R.id.new_account_retry_button_progress)

        findViewById<TvIasActionView>(R.id.new_account_finish_later)?.apply {
            val buttonDelay = TimeUnit.SECONDS.toMillis(1L)
            setOnClickListener {
                // Prevent clicking button multiple times
                isEnabled = false
                postDelayed({ isEnabled = true }, buttonDelay)
                onContinueLaterClick()
            }
        }

        // Action buttons start hidden with no animation; they appear only from showNetworkError or
        // from the TV branch of hideLoading.
        hideActionButtons(animate = false)
    }

    /**
     * On non-TV devices, returning true means this view drives its own animations; TV devices keep
     * the base class behavior.
     */
    override fun handleOwnAnimations() = when (Device.type) {
        Device.Type.TV -> super.handleOwnAnimations()
        else -> true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach; on a phone, a re-attach while INITIAL changes nothing, while on TV
        // it always resets the title and schedules the spinner again.
        runEntranceAnimation()
    }

    override fun showNetworkError() {
        // Repeated errors return here, so the analytics event and the fade sequence run only once
        // each time the view enters ERROR.
        if (state == State.ERROR) {
            return
        }

        AnalyticsClient.sendScreenEvent(Screen.RETRY_REGISTRATION)
        // The state is set before hideLoading so that it takes its ERROR branch: on a phone it
        // fades the spinner inside the retry button, and on TV it hides the main spinner after 400
        // ms and then shows the action buttons.
        state = State.ERROR

        hideLoading()

        descriptionTextView.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                // The text is swapped only once the 300 ms fade-out ends, and the fade back in
                // takes another 300 ms, so the message changes while it is invisible.
                setDescription(context.getString(R.string.subscription_receipt_failure_error_message))

                descriptionTextView.animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .withStartAction { descriptionTextView.visibility = VISIBLE }
                    .withEndAction {}
                    .start()
            }
            .start()

        titleTextView.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                setTitle(context.getString(R.string.subscription_receipt_failure_error_title))

                titleTextView.animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .withStartAction { titleTextView.visibility = VISIBLE }
                    .withEndAction {}
                    .start()

                // Retry and support fade in only after the title text has been swapped, so they
                // appear together with the error title.
                retryButton?.let { button ->
                    button.animate()
                        .alpha(1f)
                        .setDuration(300L)
                        .withStartAction { button.visibility = VISIBLE }
                        .withEndAction {}
                        .start()
                }

                supportButton?.let { button ->
                    button.animate()
                        .alpha(1f)
                        .setDuration(300L)
                        .withStartAction { button.visibility = VISIBLE }
                        .withEndAction {}
                        .start()
                }

                showActionButtons()
            }
            .start()
    }

    override fun showLoading() {
        // Every start of loading, including each retry, hides the action buttons at once with no
        // animation.
        hideActionButtons(animate = false)

        when (state) {
            // No state set yet
            null -> progressBar?.let { progressBar ->
                progressBar.animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .withStartAction { progressBar.visibility = VISIBLE }
                    .withEndAction {}
                    .start()
            }
            // Start initial state or back to initial state
            State.INITIAL -> progressBar?.let { progressBar ->
                progressBar.animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .withStartAction { progressBar.visibility = VISIBLE }
                    .withEndAction {}
                    .start()
            }
            // Starts error state or stays on error state (multiple retries)
            State.ERROR -> {
                // In the error state on a phone, the spinner sits inside the retry button, so its
                // label is cleared here; hideLoading puts the try-again label back when that
                // spinner fades out.
                retryIconDescriptionButton?.setTitle(null)

                when {
                    Device.type != Device.Type.TV -> {
                        buttonProgressBar?.let { progressBar ->
                            progressBar.animate()
                                .alpha(1f)
                                .setDuration(300L)
                                .withStartAction { progressBar.visibility = VISIBLE }
                                .withEndAction {}
                                .start()
                        }
                    }
                    else -> {
                        progressBar?.let { progressBar ->
                            progressBar.animate()
                                .alpha(1f)
                                .setDuration(300L)
                                .withStartAction { progressBar.visibility = VISIBLE }
                                .withEndAction {}
                                .start()
                        }
                    }
                }
            }
        }
    }

    override fun hideLoading() {
        // Cancels a spinner still pending from the TV entrance, so that hiding before the delay
        // ends stops it from appearing later.
        VHXApplication.uiHandler.removeCallbacks(showLoadingRunnable)

        when (state) {
            // No state set yet
            null -> progressBar?.let { progressBar ->
                progressBar.animate()
                    .alpha(0f)
                    .setDuration(300L)
                    .withEndAction { progressBar.visibility = INVISIBLE }
                    .start()
            }
            // Start initial state or back to initial state
            State.INITIAL -> progressBar?.let { progressBar ->
                progressBar.animate()
                    .alpha(0f)
                    .setDuration(300L)
                    .withEndAction { progressBar.visibility = INVISIBLE }
                    .start()
            }
            // Starts error state or stays on error state (multiple retries)
            State.ERROR -> {
                when {
                    Device.type != Device.Type.TV -> {
                        // Only the alpha is animated here; the button spinner's visibility is left
                        // as it is, and the end action only restores the retry label.
                        buttonProgressBar?.let { progressBar ->
                            progressBar.animate()
                                .alpha(0f)
                                .setDuration(300L)
                                .withEndAction { retryIconDescriptionButton?.setTitle(context.getString(R.string.general_try_again_button)) }
                                .start()
                        }
                    }
                    else -> {
                        // TV waits 400 ms and then fades over 300 ms, so the action buttons come
                        // back about 700 ms after this call.
                        postDelayed({
                            progressBar?.let { progressBar ->
                                progressBar.animate()
                                    .alpha(0f)
                                    .setDuration(300L)
                                    .withEndAction { showActionButtons() }
                                    .start()
                            }
                        }, 400L)
                    }
                }
            }
        }
    }

    private fun runEntranceAnimation() {
        if (Device.type != Device.Type.TV) {
            // Runs only when the state is null or ERROR, so a repeat attach while INITIAL leaves
            // the screen as it is.
            if (state !== State.INITIAL) {
                state = State.INITIAL

                descriptionTextView.animate()
                    .alpha(0f)
                    .setDuration(300L)
                    .withEndAction {
                        setDescription(null)
                    }
                    .start()

                titleTextView.animate()
                    .alpha(0f)
                    .setDuration(300L)
                    .withEndAction {
                        setTitle(context.getString(R.string.subscription_settings_things_text))
                        // The title is pushed down by its own height and slides back to 0 as it
                        // fades in; for example, a 60 px tall title starts 60 px lower.
                        titleTextView.translationY = titleTextView.height.toFloat()

                        titleTextView.animate()
                            .alpha(1f)
                            .translationY(0f)
                            .setDuration(300L)
                            .start()
                    }
                    .start()

                descriptionTextView.animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .withStartAction { descriptionTextView.visibility = VISIBLE }
                    .withEndAction {}
                    .start()

                // Show loading at the same time as the entrance animation.
                showLoading()
            }
        } else {
            // On TV, the text is set without animation, and the state is reset to INITIAL even
            // when it was ERROR.
            state = State.INITIAL

            setTitle(context.getString(R.string.subscription_settings_things_text))
            setDescription(null)

            // Show the loading after a 2 second delay.
            VHXApplication.uiHandler.postDelayed(showLoadingRunnable, LOADING_DELAY_TOLERATION)
        }
    }

    /**
     * Turns the error screen back into the waiting screen; onAnimationFinished runs once the title
     * fade-out has ended and its fade-in has just started, not after the fade-in completes.
     */
    private fun showInitialState(onAnimationFinished: () -> Unit) {
        if (state === State.INITIAL) {
            return
        }

        state = State.INITIAL

        retryButton?.let { button ->
            button.animate()
                .alpha(0f)
                .setDuration(300L)
                .withEndAction {
                    button.visibility = INVISIBLE
                }
                .start()
        }

        supportButton?.let { button ->
            button.animate()
                .alpha(0f)
                .setDuration(300L)
                .withEndAction {
                    button.visibility = INVISIBLE
                }
                .start()
        }

        descriptionTextView.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                setDescription(null)
            }
            .start()

        titleTextView.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                setTitle(context.getString(R.string.subscription_settings_things_text))

                titleTextView.animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .withStartAction {
                        titleTextView.visibility = VISIBLE
                    }
                    .withEndAction {}
                    .start()

                // The state is already INITIAL at this point, so showLoading fades in the main
                // progress bar rather than the spinner in the retry button.
                showLoading()

                onAnimationFinished()
            }
            .start()
    }

    /**
     * Acts only on INITIAL to ERROR, ERROR to INITIAL and ERROR to ERROR; when the current state
     * is null, or when moving from INITIAL to INITIAL, nothing happens. onAnimationFinished is
     * invoked only on the ERROR to INITIAL path.
     */
    fun setState(state: State, onAnimationFinished: () -> Unit = {}) {
        when (this.state) {
            // Initial state
            State.INITIAL -> when (state) {
                State.ERROR -> showNetworkError()
                else -> {}
            }
            // Error state
            State.ERROR -> when (state) {
                State.INITIAL -> showInitialState(onAnimationFinished)
                // A repeated error shows a dialog on a phone and does nothing on TV. OK runs
                // onContinueLaterClick and then clears failSubscription in preferences, while
                // Cancel only dismisses the dialog.
                State.ERROR -> {
                    if (Device.type != Device.Type.TV) {
                        AlertDialog.Builder(context, R.style.ThemedDialog)
                            .setTitle(R.string.subscription_receipt_try_again_error_title)
                            .setMessage(R.string.subscription_receipt_try_again_error_message)
                            .setNegativeButton(R.string.general_cancel_button, null)
                            .setPositiveButton(R.string.general_ok_button) { _, _ ->
                                onContinueLaterClick()
                                VHXApplication.preferences.failSubscription = null
                            }
                            .show()
                    }
                }
            }
            else -> {}
        }
    }
}
