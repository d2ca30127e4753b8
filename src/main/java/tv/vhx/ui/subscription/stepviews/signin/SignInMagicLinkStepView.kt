/*
 * After a magic-link e-mail is sent, this sign-in step sets a title and inflates a layout with a
 * resend button and an open-email-app button. It reports which button was tapped through one
 * optional callback. Each button disables itself for one second after a tap. Setting targetEmail
 * rewrites the description. Setting state to WAITING_EMAIL re-enables and retitles the resend
 * button, so createContentView finds the buttons before making that assignment.
 */
package tv.vhx.ui.subscription.stepviews.signin

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.api.analytics.Screen
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.utils.IconDescriptionButton

class SignInMagicLinkStepView : AbstractStepView {

    /**
     * When this is null, taps still throttle the button but nothing is reported.
     */
    private var onSelectedOption: ((option: Option) -> Unit)? = null
    var resendEmailButton: IconDescriptionButton? = null
    var openEmailAppButton: IconDescriptionButton? = null

    override val screen = Screen.LOGIN_EMAIL_SENT

    enum class State {
        WAITING_EMAIL,
        SENDING_EMAIL
    }

    enum class Option {
        RESEND_EMAIL,
        OPEN_EMAIL_APP
    }

    var targetEmail: String? = null
        set(value) {
            field = value
            // The value, even null, is passed as the format argument of the description string.
            setDescription(context.getString(R.string.subscription_sign_in_magic_link_description_text, value))
        }

    var state = State.WAITING_EMAIL
        set(value) {
            field = value
            // SENDING_EMAIL leaves the resend button untouched, so any disabled look for it must
            // be set by the caller.
            if (value == State.WAITING_EMAIL) {
                resendEmailButton?.isEnabled = true
                resendEmailButton?.setTitle(context.getString(R.string.subscription_sign_in_magic_link_resend_email_button))
            }
        }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    init {
        loadingDelay = 0L
    }

    override fun createContentView(container: ViewGroup) {
        setTitle(context.getString(R.string.subscription_sign_in_magic_link_title_text))

        inflate(context, R.layout.subscription_magic_link_layout, container)

        resendEmailButton = findViewById(R.id.magic_link_resend_email_button)
        resendEmailButton?.setOnClickListener(object : View.OnClickListener {
            // The listener is only built when resendEmailButton is non-null, because the call uses
            // ?., so the assertion holds here.
            private val whichView: View = resendEmailButton!!
            private val throttleDelay = TimeUnit.SECONDS.toMillis(1)

            override fun onClick(v: View?) {
                // Briefly disable the button to ignore repeated taps
                whichView.isEnabled = false
                // The button comes back after 1000 ms, and taps in that window are not delivered
                // because the view is disabled.
                whichView.postDelayed({ whichView.isEnabled = true }, throttleDelay)

                onButtonPressed(whichView)
            }
        })

        openEmailAppButton = findViewById(R.id.magic_link_open_email_button)
        openEmailAppButton?.let { button ->
            // Only offer the button when some app can handle the e-mail category
            val checkIntent = Intent(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_APP_EMAIL) }
            // When no activity matches the e-mail category, the button is hidden and never gets a
            // listener.
            if (checkIntent.resolveActivity(context.packageManager) == null) {
                button.visibility = View.GONE
            } else {
                button.setOnClickListener(object : View.OnClickListener {
                    private val whichView: View = button
                    private val throttleDelay = TimeUnit.SECONDS.toMillis(1)
                    override fun onClick(v: View?) {
                        whichView.isEnabled = false
                        whichView.postDelayed({ whichView.isEnabled = true }, throttleDelay)

                        onButtonPressed(button)
                    }
                })
            }
        }

        // This runs last so the resend button exists when the state setter enables and retitles
        // it.
        state = State.WAITING_EMAIL
    }

    override fun hideLoading() {
        // The base class hides loading 2000 ms after the call.
        postDelayed({ super.hideLoading() }, 2000)
    }

    private fun onButtonPressed(view: View) {
        // Any view other than the resend button maps to OPEN_EMAIL_APP.
        val option = if (view == resendEmailButton) Option.RESEND_EMAIL else Option.OPEN_EMAIL_APP
        onSelectedOption?.invoke(option)
    }

    fun getOnSelectedOption(): ((Option) -> Unit)? {
        return onSelectedOption
    }

    /**
     * Replaces any earlier callback, and passing null stops reporting.
     */
    fun setOnSelectedOption(onSelectedOption: ((Option) -> Unit)?) {
        this.onSelectedOption = onSelectedOption
    }

}
