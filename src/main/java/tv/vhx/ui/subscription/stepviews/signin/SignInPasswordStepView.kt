/*
 * Shows the password step of sign-in and reports the user's choice to the owner through
 * onOptionSelected as one of three Option cases. createContentView must run first: it finds the
 * views, sends clicks from three buttons to onButtonPressed and wires the password field. Each
 * edit re-checks the password with Password.isValidPassword to enable or disable the continue
 * button, and copies the text into passwordTextView. A checkbox fades that plain-text copy in or
 * out.
 */
package tv.vhx.ui.subscription.stepviews.signin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import java.util.concurrent.TimeUnit

import tv.vhx.R
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.subscription.Password
import tv.vhx.extension.hideKeyboard
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.utils.dismissKeyboardOnTouchFor
import tv.vhx.ui.subscription.utils.LineEditText

class SignInPasswordStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    /**
     * The listener tells the cases apart by type, and only SignInWithPassword carries data, the
     * text read from passwordField.
     */
    sealed class Option {
        class SignInWithPassword(val password: String): Option()
        class SignInWithMagicLink: Option()
        class ForgotPassword: Option()
    }

    /**
     * Set by the owner; while it is null, presses are still handled but no option is reported.
     */
    var onOptionSelected: ((Option) -> Unit)? = null

    var forgotPasswordButton: TextView? = null
    var continueButton: View? = null
    private var magicLinkButton: View? = null
    var passwordField: LineEditText? = null
    /**
     * Holds a readable copy of the password, refreshed on every text change; the checkbox controls
     * whether it is visible.
     */
    var passwordTextView: TextView? = null
    var showPasswordCheckbox: CheckBox? = null
    override val screen: Screen
        get() = Screen.LOGIN

    override fun createContentView(container: ViewGroup) {
        inflate(context, R.layout.subscription_sign_in_password_layout, container)

        // Each button is disabled for a second after a click to ignore repeated taps
        forgotPasswordButton = findViewById<TextView>(R.id.sign_in_forgot_password_button)?.apply {
            // 1 second becomes 1000 ms, used as the delay before postDelayed turns the button back
            // on.
            val duration = TimeUnit.SECONDS.toMillis(1L)
            setOnClickListener {
                isEnabled = false
                postDelayed({ isEnabled = true }, duration)
                onButtonPressed(this)
            }
        }

        continueButton = findViewById<View>(R.id.sign_in_password_continue)?.apply {
            val duration = TimeUnit.SECONDS.toMillis(1L)
            setOnClickListener {
                isEnabled = false
                postDelayed({ isEnabled = true }, duration)
                onButtonPressed(this)
            }
        }

        magicLinkButton = findViewById<View>(R.id.sign_in_password_magic_link_button)?.apply {
            val duration = TimeUnit.SECONDS.toMillis(1L)

            setOnClickListener {
                isEnabled = false
                postDelayed({ isEnabled = true }, duration)
                onButtonPressed(this)
            }
        }

        passwordField = findViewById<LineEditText>(R.id.sign_in_password_field)?.apply {

            // If stepRootView is null, no touch handler for hiding the keyboard is installed.
            stepRootView?.let { rootView ->
                dismissKeyboardOnTouchFor(rootView, listOf(editText))
            }

            validateWhileEditing = false
            // The validator also refreshes the continue button, so every validation keeps the
            // button in step with the text.
            textValidator = { 
                updateContinueButtonState()
                Password.isValidPassword(it)
            }
            onTextChangedAction = { newText -> 
                updateContinueButtonState()
                passwordTextView?.text = newText
            }
            // Finishing editing, for example with the keyboard action, acts like pressing
            // continue; the keyboard is hidden only when the text is a valid password.
            onEditingDoneAction = { text, _ -> 
                if (Password.isValidPassword(text)) {
                    editText?.hideKeyboard()
                }
                onButtonPressed(continueButton)
            }
        }

        // Found after the field is set up; the change handler uses a safe call, so nothing is
        // copied while this is still null.
        passwordTextView = findViewById(R.id.sign_in_password_textview)

        showPasswordCheckbox = findViewById<CheckBox>(tv.vhx.R.id.sign_in_show_password_checkbox)?.apply {
            setOnCheckedChangeListener{
                _, isChecked ->
                    if (isChecked) {
                        passwordTextView?.apply {
                            val animDuration = 300L
                            animate()
                                .alpha(1.0f)
                                .setDuration(animDuration)
                                .withStartAction { visibility = View.VISIBLE }
                                .withEndAction {
                                }
                                .start()
                        }

                    } else if (!isChecked) {
                        passwordTextView?.apply {
                            val animDuration = 300L
                            // Fades out over 300 ms, then becomes GONE so the hidden copy takes no
                            // layout space.
                            animate()
                                .alpha(0.0f)
                                .setDuration(animDuration)
                                .withEndAction {
                                    visibility = View.GONE
                                }
                                .start()
                        }

                    }

            }
        }
        // Starts with the password copy hidden; if the box was checked, this runs the fade-out
        // handler above.
        showPasswordCheckbox?.isChecked = false

        setTitle(R.string.subscription_sign_in_title_text)
        // Sets the starting state, so with an empty field the continue button begins disabled.
        updateContinueButtonState()
    }

    private fun updateContinueButtonState() {
        continueButton?.isEnabled = Password.isValidPassword(passwordField?.text)
    }

    private fun onButtonPressed(view: View?) {
        // Picks the action by comparing the view with the stored button references.
        if (view == continueButton) {
            val password = passwordField?.text
            // Reports the password only when the text is not null and validate returns true;
            // otherwise validate is still called in the else branch.
            if (password != null && passwordField?.validate() == true) {
                onOptionSelected?.invoke(Option.SignInWithPassword(password))
            } else {
                passwordField?.validate()
            }
        } else if (view == magicLinkButton) {
            onOptionSelected?.invoke(Option.SignInWithMagicLink())
        } else if (view == forgotPasswordButton) {
            onOptionSelected?.invoke(Option.ForgotPassword())
        }
    }

}
