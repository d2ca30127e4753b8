/*
 * Shows a TV sign-up form with an email field, an optional password field, a marketing opt-in
 * toggle and a continue button. createContentView wires all views once. A reactive check enables
 * continue only when the input is valid, and a click passes a CreateAccount option with the
 * entered values to onSelectedOption. The same field views are reused as two buttons when the
 * email is already subscribed. The mode field records which layout is showing and decides what
 * onBackPressed does.
 */
package tv.vhx.ui.subscription.stepviews.signup

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.subscription.Password
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.extension.addOnTextChangedListener
import tv.vhx.extension.fadeIn
import tv.vhx.extension.hideKeyboard
import tv.vhx.extension.isEmail
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.util.Branded

class TvSignUpStepView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AbstractStepView(context, attrs, defStyle) {

    companion object {
        /**
         * Delay in milliseconds applied to every validation result before continue is enabled or
         * disabled.
         */
        const val FIRE_TV_INITIALIZATION_DELAY = 400L
        /**
         * Default wait in milliseconds before a posted focus request runs; the editor handlers
         * hide the keyboard right after posting the request.
         */
        const val KEYBOARD_DISMISS_DELAY = 150L

        /**
         * Values held in mode; onBackPressed switches on them.
         */
        const val EMAIL_PASSWORD_FIELDS = 0
        const val EMAIL_RECOGNIZED = 1
        const val WAITING_PURCHASE = 2
    }

    override val screen: Screen
        get() = Screen.ACCOUNT_CREATION

    private var disposable: Disposable? = null
    /**
     * Starts as EMAIL_PASSWORD_FIELDS, and each setup method overwrites it.
     */
    private var mode = 0

    private lateinit var continueActionView: TvIasActionView
    private lateinit var emailActionView: TvIasActionView
    private lateinit var passwordActionView: TvIasActionView
    private lateinit var marketOptInActionView: TvIasActionView
    private lateinit var textViewTermsAndPrivacy: TextView

    /**
     * Reads the input child's current text on every access, so the value reflects edits made after
     * the view was built.
     */
    val email: String
        get() = emailActionView.findViewById<AppCompatEditText>(R.id.input).text.toString()
    val password: String
        get() = passwordActionView.findViewById<AppCompatEditText>(R.id.input).text.toString()

    /**
     * Receives CreateAccount from the continue click, or SignIn from the email button in the
     * recognized-email layout.
     */
    var onSelectedOption: ((option: SignUpStepView.Option) -> Unit)? = null
    var subscription: Subscription? = null

    init {
        loadingDelay = 500
    }

    override fun createContentView(container: ViewGroup) {
        inflate(context, R.layout.tv_subscription_new_account, container)
        continueActionView = findViewById(R.id.new_account_continue_button)
        emailActionView = findViewById(R.id.new_account_email_field)
        passwordActionView = findViewById(R.id.new_account_password_field)
        marketOptInActionView = findViewById(R.id.new_account_marketing_opt_in)
        // The opt-in title template is filled with the branded app name through String.format.
        marketOptInActionView.title = String.format(
                context.getString(R.string.subscription_sign_up_gdpr_notice_text),
                Branded.appName
        )
        marketOptInActionView.isChecked = VHXApplication.preferences.marketingOptInDefault

        var emailInput = emailActionView.findViewById<AppCompatEditText>(R.id.input)
        emailInput.setText(VHXApplication.preferences.subscriptionEmail)
        // The IME action saves the typed email, moves focus to the password field or straight to
        // continue when passwords are disabled, then hides the keyboard; returning true consumes
        // the action.
        emailInput.setOnEditorActionListener { _, actionId, event ->
            VHXApplication.preferences.subscriptionEmail = emailInput.text.toString()
            if (!Branded.disablePassword) {
                requestFocusWithDelay(passwordActionView)
            } else {
                requestFocusWithDelay(continueActionView)
            }
            emailInput.hideKeyboard()
            true
        }

        emailInput.addOnTextChangedListener { s, _, _, _ ->
            if (s?.contains(" ") == true) {
                val trimmedEmail = s.toString().filter { !it.isWhitespace() }.toString()
                emailInput.setText(trimmedEmail)
                emailInput.setSelection(trimmedEmail.length)
            }
        }

        if (!Branded.disablePassword) {
            val passwordInput = passwordActionView.findViewById<AppCompatEditText>(R.id.input)
            passwordInput.setOnEditorActionListener { _, actionId, event ->
                requestFocusWithDelay(continueActionView)
                passwordInput.hideKeyboard()
                true
            }
        } else {
            // With passwords disabled, D-pad navigation skips the hidden password field in both
            // directions.
            emailActionView.nextFocusDownId = continueActionView.id
            marketOptInActionView.nextFocusUpId = emailActionView.id
        }

        // Terms and Privacy disclaimer
        textViewTermsAndPrivacy = findViewById(R.id.new_account_tos_text)

        // Continue stays disabled and unfocusable until the validation stream first emits true.
        continueActionView.isEnabled = false
        continueActionView.isFocusable = false

        // RxTextView text-change streams emit the current text on subscribe, so combineLatest
        // produces a first result without waiting for typing.
        val emailChanges = RxTextView.textChangeEvents(emailInput)
        val passwordChanges = RxTextView.textChangeEvents(
                passwordActionView.findViewById<AppCompatEditText>(R.id.input))

        // Enables continue once the email and, when required, the password are valid
        disposable = Observable.combineLatest(emailChanges, passwordChanges, BiFunction<TextViewTextChangeEvent, TextViewTextChangeEvent, Boolean> { email, password ->
            email.text().toString().isEmail() &&
                    (Branded.disablePassword || Password.isValidPassword(password.text().toString()))
        }).delay(FIRE_TV_INITIALIZATION_DELAY, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {}, onNext = {
                    continueActionView.isEnabled = it
                    continueActionView.isFocusable = it
                })
        // Continue is lifted by the terms text height plus this margin so the text fits below the
        // button.
        val bottomMargin = resources.getDimension(R.dimen.margin_16dp)
        continueActionView.apply {
            onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // The lift and fade run only while the terms text alpha is 0; focus changes
                    // after that leave the button where it is.
                    if (textViewTermsAndPrivacy.alpha == 0f) {
                        animate()
                                .translationY(-(textViewTermsAndPrivacy.height + bottomMargin))
                                .withEndAction {
                                    textViewTermsAndPrivacy.fadeIn()
                                }
                                .start()
                    }
                }
            }
            setOnClickListener {
                // The email is saved again here because the user may never have pressed the IME
                // action. The first SubscriptionUser argument is null for a new account.
                VHXApplication.preferences.subscriptionEmail = emailInput.text.toString()
                val marketingOptIn = marketOptInActionView.isChecked
                val subscribeEmail = email
                val subscribePassword = password
                onSelectedOption?.invoke(
                    SignUpStepView.Option.CreateAccount(
                            SubscriptionUser(null, subscribeEmail, subscribePassword, marketingOptIn)))
            }
        }

        // Must run after every lateinit field above has been assigned, because it touches
        // continue, both fields and the terms text.
        setupEmailPasswordFieldsView()
        textViewTermsAndPrivacy.text = getSpannableTermsAndPrivacyString()
    }



    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the validation subscription so delayed results no longer touch the views after
        // detach.
        disposable?.dispose()
    }

    /**
     * Posts the focus request on the view's own queue, so it runs after the current event and the
     * keyboard hide call.
     */
    private fun requestFocusWithDelay(view: View, delay: Long = KEYBOARD_DISMISS_DELAY) {
        view.postDelayed({
            view.requestFocus()
        }, delay)
    }

    /**
     * Restores the form layout. It clears the click listeners set by setupEmailRecognizedView, and
     * it makes the password field INVISIBLE rather than GONE when disabled, so the layout keeps
     * its space.
     */
    fun setupEmailPasswordFieldsView() {
        mode = EMAIL_PASSWORD_FIELDS
        setTitle(R.string.subscription_sign_up_title_tv_text)
        setDescription(context.getString(R.string.subscription_sign_up_description_text))
        continueActionView.visibility = VISIBLE
        textViewTermsAndPrivacy.visibility = VISIBLE
        continueActionView.requestFocus()
        emailActionView.isEditable = true
        passwordActionView.isEditable = true
        emailActionView.title = context.getString(R.string.general_email_hint)
        passwordActionView.title = context.getString(R.string.general_password_hint)
        emailActionView.setOnClickListener(null)
        passwordActionView.setOnClickListener(null)
        passwordActionView.visibility = if (Branded.disablePassword) INVISIBLE else VISIBLE
    }

    /**
     * Reuses the email field as a "log in" button and the password field as a "try again" button,
     * both read-only, and hides continue and the terms text. The description shows the stored
     * email.
     */
    fun setupEmailRecognizedView() {
        mode = EMAIL_RECOGNIZED
        setTitle(R.string.subscription_sign_up_dialog_email_already_subscribed_title_text)
        setDescription(VHXApplication.preferences.subscriptionEmail);
        textViewTermsAndPrivacy.visibility = INVISIBLE
        passwordActionView.isEditable = false
        passwordActionView.visibility = VISIBLE
        emailActionView.isEditable = false
        continueActionView.visibility = INVISIBLE
        emailActionView.isEditable = false
        emailActionView.title = context.getString(R.string.subscription_sign_up_dialog_email_already_subscribed_log_in_tv_button)
        emailActionView.setOnClickListener { onSelectedOption?.invoke(SignUpStepView.Option.SignIn) }
        passwordActionView.isEditable = false
        passwordActionView.title = context.getString(R.string.subscription_sign_up_dialog_email_already_subscribed_try_again_tv_button)
        // "Try again" clears the stored email and both inputs. It then calls onBackPressed, which
        // in EMAIL_RECOGNIZED mode brings back the empty form.
        passwordActionView.setOnClickListener {
            VHXApplication.preferences.subscriptionEmail = null
            emailActionView.findViewById<AppCompatEditText>(R.id.input).text?.clear()
            passwordActionView.findViewById<AppCompatEditText>(R.id.input).text?.clear()
            onBackPressed()
        }
    }

    /**
     * Fills the notice template with the combined terms string, then marks the first occurrence of
     * each policy label white and bold. Each span covers indexOf through indexOf plus the label
     * length.
     */
    private fun getSpannableTermsAndPrivacyString(): SpannableString {
        val termsAndPrivacyTemplateString = context.getString(R.string.subscription_terms_and_privacy_notice_text)
        val cookiePolicyString = context.getString(R.string.general_cookie_policy_text)
        val termsOfServiceString = context.getString(R.string.general_terms_of_service_text)
        val privacyPolicyString = context.getString(R.string.general_privacy_policy_text)
        // The order of the arguments must match the placeholders in the all-terms template: terms
        // of service, then cookie policy, then privacy policy.
        val allTermsString = String.format(context.getString(R.string.subscription_all_terms_text),
                termsOfServiceString, cookiePolicyString, privacyPolicyString)
        val termsPrivacyString = SpannableString(String.format(termsAndPrivacyTemplateString, allTermsString))

        // Colors
        val whiteColor = VHXApplication.getColor(R.color.white)

        val cookiePolicyStart = termsPrivacyString.indexOf(cookiePolicyString)
        val cookiePolicyEnd = cookiePolicyStart + cookiePolicyString.length
        termsPrivacyString.setSpan(ForegroundColorSpan(whiteColor),
                cookiePolicyStart,
                cookiePolicyEnd, 0)
        termsPrivacyString.setSpan(StyleSpan(Typeface.BOLD),
                cookiePolicyStart,
                cookiePolicyEnd, 0)


        val termsOfServiceStart = termsPrivacyString.indexOf(termsOfServiceString)
        val termsOfServiceEnd = termsOfServiceStart + termsOfServiceString.length
        termsPrivacyString.setSpan(ForegroundColorSpan(whiteColor),
                termsOfServiceStart,
                termsOfServiceEnd, 0)
        termsPrivacyString.setSpan(StyleSpan(Typeface.BOLD),
                termsOfServiceStart,
                termsOfServiceEnd, 0)

        val privacyPolicyStart = termsPrivacyString.indexOf(privacyPolicyString)
        val privacyPolicyEnd = privacyPolicyStart + privacyPolicyString.length
        termsPrivacyString.setSpan(ForegroundColorSpan(whiteColor),
                privacyPolicyStart,
                privacyPolicyEnd, 0)
        termsPrivacyString.setSpan(StyleSpan(Typeface.BOLD),
                privacyPolicyStart,
                privacyPolicyEnd, 0)

        return termsPrivacyString
    }

    /**
     * Returns true when the press was handled here and false when the caller should handle it,
     * which is the case in form mode or an unknown mode.
     */
    fun onBackPressed(): Boolean {
        return when (mode) {
            EMAIL_PASSWORD_FIELDS -> false
            // Returns to form mode and posts hideLoading on the UI handler rather than calling it
            // directly.
            WAITING_PURCHASE -> {
                mode = EMAIL_PASSWORD_FIELDS
                VHXApplication.uiHandler.post {
                    hideLoading()
                }
                true
            }
            EMAIL_RECOGNIZED -> {
                // The form is rebuilt inside updateActionButtons, and focus is then put on
                // continue.
                updateActionButtons {
                    setupEmailPasswordFieldsView()
                    continueActionView.requestFocus()
                }
                true
            }
            else -> false
        }
    }
}
