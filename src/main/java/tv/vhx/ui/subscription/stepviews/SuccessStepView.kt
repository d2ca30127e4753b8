/*
 * Shows the final success step of the subscription flow. On TV it inflates its own layout with a
 * title, a description and a start-watching button that invokes onStartWatchingButtonPressed. On
 * other devices it inflates nothing and instead animates the shared title and description once
 * attached to the window. handleOwnAnimations returns true off TV and defers to the base class on
 * TV, and onAttachedToWindow uses it to decide whether that animation runs.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import tv.vhx.R
import tv.vhx.api.analytics.Screen
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.util.Device

class SuccessStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractStepView(context, attrs, defStyleAttr) {
    override val screen: Screen
        get() = Screen.LOGIN_SUCCESSFUL

    private var startWatchingButton: TvIasActionView? = null

    var onStartWatchingButtonPressed: (() -> Unit)? = null

    override fun createContentView(container: ViewGroup) {
        when (Device.type) {
            Device.Type.TV -> {
                View.inflate(context, R.layout.tv_subscription_success, container)

                setTitle(R.string.subscription_success_title_text)
                setDescription(R.string.subscription_success_description_text)

                startWatchingButton = findViewById(R.id.start_watching)
                startWatchingButton?.setOnClickListener { onStartWatchingButtonPressed?.invoke() }
            }
            else -> {
            }
        }
    }

    /**
     * Off TV this always returns true, so the attach animation always runs there.
     */
    override fun handleOwnAnimations() = when (Device.type) {
        Device.Type.TV -> super.handleOwnAnimations()
        else -> true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The progress bar, description and title fade out together over 300 ms. The description
        // text is replaced when its fade ends. When the title fade ends, both texts are set,
        // shifted right, then slid back while fading in.
        if (handleOwnAnimations()) {
            progressBar?.let { progressBar ->
                progressBar.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .withEndAction {
                           // INVISIBLE hides the bar but keeps its layout space.
                           progressBar.visibility = View.INVISIBLE
                        }
                        .start()
            }

            descriptionTextView.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction {
                        setDescription(context.getString(R.string.subscription_success_description_text))
                    }
                    .start()

            titleTextView.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction {
                        setTitle(context.getString(R.string.subscription_success_title_text))

                        // Both views start offset by the smaller screen side, for example 1080 px
                        // on a 1080x1920 screen. They then move to 0 over 400 ms.
                        val offset = Device.smallerScreenDimension.toFloat()
                        titleTextView.translationX = offset
                        descriptionTextView.translationX = offset

                        // The description animation also starts here, inside the title's end
                        // action, so the two enter together regardless of when the description's
                        // own fade finished.
                        titleTextView.animate()
                                .alpha(1f)
                                .translationX(0f)
                                .setDuration(400)
                                .start()

                        descriptionTextView.animate()
                                .alpha(1f)
                                .translationX(0f)
                                .setDuration(400)
                                .start()
                    }
                    .start()
        }
    }
}
