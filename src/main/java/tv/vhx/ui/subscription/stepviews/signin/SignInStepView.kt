package tv.vhx.ui.subscription.stepviews.signin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.extension.hideKeyboard
import tv.vhx.extension.isEmail
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.ui.subscription.utils.dismissKeyboardOnTouchFor

/**
 * Sign-in step that collects an email address, keeps the continue button's enabled state in line
 * with whether the field holds an email, and hands a valid address to onDoneWithEmail.
 */
class SignInStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AbstractStepView(context, attrs, defStyleAttr) {

    var continueButton: View? = null

    var emailField: LineEditText? = null

    /**
     * Called from onButtonPressed only after the email passed isEmail and was saved to
     * preferences.
     */
    var onDoneWithEmail: ((email: String) -> Unit)? = null

    override val screen: Screen get() {
        return Screen.LOGIN_EMAIL_INPUT
    }

    override fun createContentView(container: ViewGroup) {
        View.inflate(context, R.layout.subscription_signin_layout, container)

        continueButton = findViewById<View>(R.id.signin_continue)?.apply {
            val delayMillis = TimeUnit.SECONDS.toMillis(1)

            setOnClickListener {
                // Disable the button briefly to ignore repeated clicks
                isEnabled = false
                // The button is re-enabled one second (1000 ms) later, regardless of the field's
                // contents at that time.
                postDelayed({ isEnabled = true }, delayMillis)
                onButtonPressed(this)
            }
        }

        emailField = findViewById<LineEditText>(R.id.signin_email)?.also {
            stepRootView?.let { rootView ->
                dismissKeyboardOnTouchFor(rootView, listOf(it.editText))
            }

            // Prefills the saved email, so a returning user can continue at once; the button state
            // is refreshed at the end of createContentView.
            it.editText?.setText(VHXApplication.preferences.subscriptionEmail)
            // Besides reporting validity, the validator refreshes the continue button each time it
            // runs.
            it.textValidator = { text ->
                updateContinueButtonState()

                text.isEmail()
            }
            it.onTextChangedAction = {
                updateContinueButtonState()
            }
            // Finishing editing acts like a continue tap, but the keyboard is hidden only for a
            // valid address.
            it.onEditingDoneAction = { text, _ ->
                if (text.isEmail()) {
                    it.editText?.hideKeyboard()
                }

                onButtonPressed(continueButton)
            }
            // Don't validate initially
            it.validateWhileEditing = false
        }

        setTitle(R.string.subscription_sign_in_title_text)

        // Sets the initial enabled state from the prefilled text.
        updateContinueButtonState()
    }

    private fun saveSubscriptionEmail() {
        VHXApplication.preferences.subscriptionEmail = emailField?.text
    }

    private fun updateContinueButtonState() {
        continueButton?.isEnabled = emailField?.text.isEmail()
    }

    internal fun onButtonPressed(target: View?) {
        // Matches by equality, so if continueButton is null, a null target from
        // onEditingDoneAction still enters this branch.
        when (target) {
            continueButton -> {
                val email = emailField?.text
                if (email.isEmail()) {
                    saveSubscriptionEmail()

                    onDoneWithEmail?.invoke(email!!)
                } else {
                    // An invalid address is not submitted; validate() runs on the field instead.
                    emailField?.validate()
                }
            }
        }
    }
}
