/*
 * Runs the account-creation step of a subscription flow. It inflates the new-account layout and
 * wires the name, email, optional password and marketing opt-in fields, then reports the user's
 * choice through onSelectedOption as either a sign-in request or a CreateAccount carrying a
 * SubscriptionUser. createContentView must run first because it assigns the view fields. The field
 * validators and text callbacks all call updateContinueButtonState, and onButtonPressed validates
 * the fields in order and saves name and email for prefill before handing off.
 * showSettingThingsUpUi and showSuccessUi later animate the title and description into the
 * following states.
 */
package tv.vhx.ui.subscription.stepviews.signup

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.subscription.Password
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.extension.getValueOrEmpty
import tv.vhx.extension.hideKeyboard
import tv.vhx.extension.isEmail
import tv.vhx.extension.linkify
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.ui.subscription.utils.dismissKeyboardOnTouchFor
import tv.vhx.util.Branded

class SignUpStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    /**
     * The two outcomes the step can hand to its listener: switch to sign-in, or create an account
     * with the entered data.
     */
    sealed class Option {
        object SignIn : Option()
        class CreateAccount(val subscriptionUser: SubscriptionUser) : Option()
    }

    override val screen: Screen
        get() = Screen.ACCOUNT_CREATION

    // Sign in shortcut
    var signInShortcut: TextView? = null

    /**
     * Receives Option.SignIn from the shortcut tap, or Option.CreateAccount once all required
     * fields validate.
     */
    var onSelectedOption: ((Option) -> Unit)? = null

    // Fields
    var nameField: LineEditText? = null
    var emailField: LineEditText? = null
    var passwordTextView: TextView? = null
    /**
     * Stays null when Branded.disablePassword is true, so every passwordField?. call below is
     * skipped in that case.
     */
    var passwordField: LineEditText? = null
    var showPasswordCheckbox: CheckBox? = null
    var marketingOptIn: CheckBox? = null

    // Button
    var continueButton: IconDescriptionButton? = null

    override fun createContentView(container: ViewGroup) {
        inflate(context, R.layout.subscription_new_account_layout, container)

        nameField = findViewById(R.id.new_account_name_field)
        emailField = findViewById(R.id.new_account_email_field)

        // The password field and its checkbox are only looked up and shown when passwords are
        // enabled; otherwise their properties remain null.
        if (!Branded.disablePassword) {
            passwordField = findViewById<LineEditText>(R.id.new_account_password_field).apply {
                visibility = View.VISIBLE
            }
            showPasswordCheckbox = findViewById<CheckBox>(R.id.new_account_show_password_checkbox).apply {
                visibility = View.VISIBLE
            }
        }

        // passwordField?.editText is null when passwords are disabled, so the list passed here can
        // hold a null entry.
        stepRootView?.apply {
            dismissKeyboardOnTouchFor(this,
                listOf(
                    nameField?.editText,
                    emailField?.editText,
                    passwordField?.editText
                )
            )
        }

        // Show password TextView
        passwordTextView = findViewById(R.id.new_account_password_textview)

        // passwordTextView mirrors the typed password (see onTextChangedAction below). It fades in
        // over 300 ms with VISIBLE set before alpha rises, and fades out with INVISIBLE set only
        // once alpha reaches 0, so it keeps its layout space.
        showPasswordCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                passwordTextView?.apply {
                    animate()
                        .alpha(1f)
                        .setDuration(300L)
                        .withStartAction { visibility = View.VISIBLE }
                        .withEndAction { }
                        .start()
                }
            } else if (!isChecked) {
                passwordTextView?.apply {
                    animate()
                        .alpha(0f)
                        .setDuration(300L)
                        .withEndAction {
                            visibility = View.INVISIBLE
                        }
                        .start()
                }
            }
        }
        // A CheckBox only fires its listener on a change, so this triggers the fade-out only if
        // the box was checked.
        showPasswordCheckbox?.isChecked = false


        marketingOptIn = findViewById<CheckBox>(R.id.new_account_marketing_opt_in).apply {
            // The opt-in starts from a preference default rather than a fixed value.
            isChecked = VHXApplication.preferences.marketingOptInDefault
            text = VHXApplication.context.getString(R.string.subscription_sign_up_gdpr_notice_text, Branded.appName)
        }


        // Continue button
        continueButton = findViewById<IconDescriptionButton>(R.id.new_account_continue_button)?.apply {
            // Each tap disables the tapped view for 1000 ms before handling it, so a quick double
            // tap does not send a second CreateAccount.
            setOnClickListener(object : View.OnClickListener {
                val debounceTimeMs = TimeUnit.SECONDS.toMillis(1)
                override fun onClick(view: View) {
                    view.isEnabled = false
                    view.postDelayed({ view.isEnabled = true }, debounceTimeMs)
                    onButtonPressed(view)
                }
            })
        }


        //TextViews
        setTitle(R.string.subscription_sign_up_title_text)
        setDescription(R.string.subscription_sign_up_description_text)

        // Free builds replace the title just set above and rename the continue button.
        if (Branded.isFree) {
            setTitle(R.string.subscription_sign_up_title_text_avod)
            continueButton?.setTitle(context.getString(R.string.subscription_create_account_button))
        }

        // field states and callbacks
        nameField?.apply {
            // Prefilled from the values that saveAccountInfo stored on an earlier continue.
            editText?.setText(VHXApplication.preferences.subscriptionName)
            // Refreshes the button state as a side effect, then reports validity; null text counts
            // as invalid.
            textValidator = {
                updateContinueButtonState()
                it?.isNotBlank() ?: false
            }
            onTextChangedAction = { updateContinueButtonState() }
            validateWhileEditing = false
        }

        emailField?.apply {
            editText?.setText(VHXApplication.preferences.subscriptionEmail)
            textValidator = {
                updateContinueButtonState()
                it.isEmail()
            }
            onTextChangedAction = { updateContinueButtonState() }
            validateWhileEditing = false
        }

        passwordField?.apply {
            textValidator = {
                updateContinueButtonState()
                Password.isValidPassword(it)
            }
            validateWhileEditing = false
            // Copies every edit into the reveal view so it stays in sync while hidden.
            onTextChangedAction = { text ->
                passwordTextView?.text = text
                updateContinueButtonState()
            }
            // Finishing the password hides the keyboard only for a valid password, but always
            // attempts to continue; if continueButton is null, onButtonPressed matches no id and
            // does nothing.
            onEditingDoneAction = { text, _ ->
                if (Password.isValidPassword(text)) {
                    emailField?.editText?.hideKeyboard()
                }
                onButtonPressed(continueButton)
            }
        }
        // Sets the initial enabled state after the prefilled text above is in place.
        updateContinueButtonState()


        findViewById<TextView>(R.id.start_terms_button)?.apply {
            val termsOfServiceText = context.getString(R.string.general_terms_of_service_text)
            val cookiePolicyText = context.getString(R.string.general_cookie_policy_text)
            val privacyText = context.getString(R.string.general_privacy_policy_text)
            // The three policy names are formatted into one phrase, and that phrase into the
            // notice. Only the terms and privacy names are linkified below, so the cookie policy
            // name stays plain text.
            val allTerms = context.getString(R.string.subscription_all_terms_text, termsOfServiceText, cookiePolicyText, privacyText)

            text = context.getString(R.string.subscription_terms_and_privacy_notice_text, allTerms)

            linkify(termsOfServiceText, Branded.termsOfServiceUrl)
            linkify(privacyText, Branded.privacyPolicyUrl)
        }

        // Sign in text
        signInShortcut = findViewById<TextView>(R.id.sign_in_shortcut)?.apply {
            // OR keeps any existing paint flags while adding the underline.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                onSelectedOption?.invoke(Option.SignIn)
            }
        }
    }

    private fun saveAccountInfo() {
        VHXApplication.preferences.subscriptionName = nameField?.editText?.text.toString()
        VHXApplication.preferences.subscriptionEmail = emailField?.editText?.text.toString()
    }

    /**
     * Enabled only when the name is non-blank and the email passes isEmail. For example, name "  "
     * with a valid email stays disabled. The password is not checked here, only in
     * onButtonPressed.
     */
    private fun updateContinueButtonState() {
        continueButton?.isEnabled = !nameField?.editText?.text.isNullOrBlank() && nameField?.editText?.text?.isNotBlank() ?: false && emailField?.editText?.text?.toString().isEmail()
    }

    /**
     * Dispatches on view id, so a null view or any other id is ignored.
     */
    fun onButtonPressed(view: View?) {
        when (view?.id) {
            R.id.new_account_continue_button -> {
                // Validation stops at the first failing field, so later fields are not validated
                // on that press.
                if (nameField?.validate() != true) return
                if (emailField?.validate() != true) return
                // Password validation is skipped entirely when passwords are disabled.
                if (!Branded.disablePassword  && passwordField?.validate() != true) return

                // Save the entered values so the fields can be prefilled next time.
                saveAccountInfo()

                // Hand the new account data to the listener
                val subscriptionUser = SubscriptionUser(
                    nameField?.text.getValueOrEmpty(),
                    emailField?.text.getValueOrEmpty(),
                    passwordField?.text.getValueOrEmpty(),
                    marketingOptIn?.isChecked ?: false
                )
                onSelectedOption?.invoke(Option.CreateAccount(subscriptionUser))
            }
        }
    }

    /**
     * The description fades out and is then cleared. The title fades out, is shifted down by its
     * own height, and slides back up while fading in, with its new text set at the start of that
     * second animation.
     */
    fun showSettingThingsUpUi() {
        descriptionTextView.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                description = null
            }
            .start()

        titleTextView.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                titleTextView.translationY = titleTextView.height.toFloat()
                titleTextView.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(300L)
                    .withStartAction {
                        titleTextView.setText(R.string.subscription_settings_things_text)
                    }
                    .start()
            }
            .start()
    }

    /**
     * Both texts fade out over 300 ms. At the end of each fade the new text is set and the view is
     * moved right by this view's width. When the title's fade ends, the progress bar fades away
     * and both texts slide back in over 400 ms.
     */
    fun showSuccessUi() {
        descriptionTextView.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                description = context.getString(R.string.subscription_success_description_text)
                descriptionTextView.translationX = width.toFloat()
            }
            .start()

        titleTextView.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                title = context.getString(R.string.subscription_success_title_text)
                titleTextView.translationX = width.toFloat()

                progressBar?.animate()
                    ?.alpha(0f)
                    ?.setDuration(300L)
                    ?.withEndAction {
                        progressBar?.visibility = View.INVISIBLE
                    }
                    ?.start()

                descriptionTextView.animate().alpha(1f).translationX(0f).setDuration(400L).start()
                titleTextView.animate().alpha(1f).translationX(0f).setDuration(400L).start()
            }
            .start()
    }
}
