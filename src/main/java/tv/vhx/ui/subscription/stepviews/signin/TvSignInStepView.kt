/*
 * Runs the sign-in step of the TV subscription flow: two input rows collect an email and a
 * password, and a continue row starts sign-in. Setup wires the keyboard actions, focus moves and
 * text listeners; then the reveal step sets the texts and gives the email field focus. Each edit
 * re-checks both lengths to enable or disable continue. Pressing continue hides the action
 * buttons, shows loading, validates, and then either opens an error dialog or passes the
 * credentials to the callback. The dialog hides loading, and its dismissal brings the buttons
 * back.
 */
package tv.vhx.ui.subscription.stepviews.signin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.extension.addOnTextChangedListener
import tv.vhx.extension.hideKeyboard
import tv.vhx.extension.isEmail
import tv.vhx.tv.home.TvFullScreenDialog
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.ui.subscription.stepviews.AbstractStepView

class TvSignInStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)  : AbstractStepView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Used for both fields, so the email also needs at least six characters before continue is
         * enabled.
         */
        const val PASSWORD_MIN_LENGTH = 6
        /**
         * In milliseconds; moving focus waits this long so the keyboard can hide first.
         */
        const val KEYBOARD_DISMISS_DELAY = 150L
    }

    //region Templates

    private val emailActionView: TvIasActionView? = findViewById(R.id.signin_email)
    private val passwordActionView: TvIasActionView? = findViewById(R.id.signin_password)
    private val continueActionView: TvIasActionView? = findViewById(R.id.signin_continue)

    /**
     * A null row or a missing input counts as length 0 and gives false; for example "abc12" (5) is
     * false and "abc123" (6) is true.
     */
    private val TvIasActionView?.hasMinimumLength: Boolean
        get() {
            val inputField = this?.findViewById<AppCompatEditText>(R.id.input)
            val inputText = inputField?.text
            val inputTextLength = inputText?.length ?: 0
            return inputTextLength >= PASSWORD_MIN_LENGTH
        }

    //endregion

    init {
        // Setup must run first: it fills the email from preferences, so the button state set
        // during the reveal already counts that saved email.
        setupViews()
        showSignInView()
    }

    //region Properties

    override val screen: Screen
        get() = Screen.LOGIN

    //endregion

    //region Interface

    public var subscriptionManager: SubscriptionManager? = null
    /**
     * Called only after the email passes isEmail and the password has six or more characters;
     * loading is still shown at that point.
     */
    public var onContinueButtonPressed: ((email: String, password: String) -> Unit)? = null
    public var onSignInWithActivationLinkPressed: (() -> Unit)? = null

    //endregion

    //region Abstract Overrides

    override fun createContentView(container: ViewGroup) {
        View.inflate(context, R.layout.tv_subscription_sign_in_email_password, container)
    }

    //endregion

    //region Setup

    private fun setupViews() {

        emailActionView?.let {
            val inputText = it.findViewById<AppCompatEditText>(R.id.input)
            inputText?.let {
                // Prefills the email saved by an earlier keyboard action.
                it.setText(VHXApplication.preferences.subscriptionEmail)
                it.imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_FULLSCREEN
                passwordActionView?.let { passwordActionView ->
                    it.nextFocusDownId = passwordActionView.id
                }
                // On the keyboard action the email is saved to preferences before focus moves to
                // the password field.
                it.setOnEditorActionListener { _, _, _ ->
                    saveSubscriptionEmail()
                    // focus the password field shortly after the keyboard is hidden
                    passwordActionView?.postDelayed({
                        passwordActionView.requestFocus()
                    }, KEYBOARD_DISMISS_DELAY)
                    it.hideKeyboard()
                    true
                }
                it.addOnTextChangedListener { text, _, _, _ ->
                    updateContinueButtonState()
                    text?.let { inputText ->
                        if (inputText.contains(" ")) {
                            val cleanText = inputText.toString().filterNot { char -> char.isWhitespace() }
                            it.setText(cleanText)
                            it.setSelection(cleanText.length)
                        }
                    }
                }
            }
        }

        passwordActionView?.let {
            val inputText = it.findViewById<AppCompatEditText>(R.id.input)
            inputText?.let {
                it.imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_FULLSCREEN
                emailActionView?.let { emailActionView ->
                    it.nextFocusUpId = emailActionView.id
                }
                // Done hides the keyboard and then moves focus to the continue row after the
                // delay.
                it.setOnEditorActionListener { _, _, _ ->
                    // focus the continue button shortly after the keyboard is hidden
                    continueActionView?.postDelayed({
                        continueActionView.requestFocus()
                    }, KEYBOARD_DISMISS_DELAY)
                    it.hideKeyboard()
                    true
                }
                it.addOnTextChangedListener { _, _, _, _ ->
                    updateContinueButtonState()
                }
            }
        }

        continueActionView?.let {
            it.setOnClickListener {
                // Validation runs inside the callback passed to hideActionButtons.
                hideActionButtons {
                    showLoading()
                    val email: String = emailActionView?.findViewById<AppCompatEditText>(R.id.input)?.text.toString()
                    val password: String = passwordActionView?.findViewById<AppCompatEditText>(R.id.input)?.text.toString()
                    // The email is checked first, so an entry with both fields invalid shows only
                    // the email error.
                    when {
                        !email.isEmail() -> showErrorDialog(false) {
                            setTitle(R.string.general_invalid_email_error)
                            setupCancelButton(R.string.subscription_sign_up_dialog_email_already_subscribed_try_again_tv_button)
                        }
                        // The error dialogs here do not clear the password field.
                        !passwordActionView.hasMinimumLength -> showErrorDialog {
                            setTitle(R.string.subscription_sign_in_invalid_password_dialog_title_tv_text)
                            setupCancelButton(R.string.general_retry_button)
                        }
                        else -> onContinueButtonPressed?.invoke(email, password)
                    }
                }
            }
        }
    }

    //endregion

    //region Reveal

    private fun showSignInView() {
        setTitle(context.getString(R.string.subscription_sign_in_title_text))
        setDescription(context.getString(R.string.subscription_sign_in_activation_password_description_text))
        emailActionView?.isEditable = true
        passwordActionView?.isEditable = true
        continueActionView?.let {
            it.visibility = View.VISIBLE
            updateContinueButtonState()
        }
        emailActionView?.let {
            // Posting the request waits until the queued layout work has run before the field
            // takes focus.
            it.post {
                emailActionView.requestFocus()
            }
        }
    }

    //endregion

    //region Preferences

    private fun saveSubscriptionEmail() {
        // Stores whatever text is in the email input at the moment of the keyboard action.
        VHXApplication.preferences.subscriptionEmail = emailActionView?.findViewById<AppCompatEditText>(R.id.input)?.text.toString()
    }

    //endregion

    //region UI

    private fun updateContinueButtonState() {
        // Both lengths are checked on every text change in either field.
        val hasMinimumLengthEmail: Boolean = emailActionView.hasMinimumLength
        val hasMinimumLengthPassword: Boolean = passwordActionView.hasMinimumLength
        val isEnabled: Boolean = hasMinimumLengthEmail && hasMinimumLengthPassword
        continueActionView?.isEnabled = isEnabled
        // A disabled continue row also stops taking focus, so D-pad navigation skips it.
        continueActionView?.isFocusable = isEnabled
    }

    /**
     * The setup block configures the dialog before the dismiss listener is attached and the dialog
     * is shown. Loading is hidden first, so the dialog never appears on top of the spinner.
     */
    public fun showErrorDialog(clearPassword: Boolean = false, setup:(TvFullScreenDialog.() -> Unit)) {
        hideLoading()
        val dialog = TvFullScreenDialog()
        setup.invoke(dialog)
        dialog
            .setOnDismissListener {
                // Only when clearPassword is true is the password emptied and focused again; the
                // action buttons come back on every dismissal.
                if (clearPassword) {
                    passwordActionView?.findViewById<AppCompatEditText>(R.id.input)?.text?.clear()
                    passwordActionView?.requestFocus()
                }
                showActionButtons()
            }
            .show((subscriptionManager?.context as TvHomeActivity).supportFragmentManager)
    }

    //endregion
}
