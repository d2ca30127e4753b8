/*
 * Builds the opening step of the subscription flow. It inflates a TV or mobile layout chosen by
 * Device.type, wires the sign-up, browse, sign-in and restore buttons, and reports the chosen
 * action through onSelectedOption. createContentView fills the button fields, and the visibility
 * properties and updateSubscribeButton act on those views afterwards. Branded flags decide the
 * title, the description, the call-to-action text and which buttons show. onButtonPressed maps a
 * clicked view id to an Option, and any id it does not match counts as sign-in.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ui.theme.ThemeManager

class StartStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractStepView(context, attrs, defStyleAttr) {
    companion object {
        const val MOBILE_LAYOUT = R.layout.subscription_start_layout
        const val TV_LAYOUT = R.layout.tv_subscription_start
    }

    enum class Option {
        SIGN_UP,
        BROWSE,
        SIGN_IN,
        RESTORE
    }

    /**
     * Recomputed from Device.type on every read. createContentView and updateSubscribeButton
     * compare it with the two layout constants to choose TV or mobile behaviour.
     */
    private val layoutResourceId: Int
        get() = when (Device.type) {
            Device.Type.TV -> TV_LAYOUT
            else -> MOBILE_LAYOUT
        }

    var onSelectedOption: ((Option) -> Unit)? = null

    /**
     * The analytics screen is WELCOME_GATE when browsing is disabled in preferences and ROADBLOCK
     * otherwise.
     */
    override val screen: Screen
        get() = if (!VHXApplication.preferences.isBrowsingEnabled) {
            Screen.WELCOME_GATE
        } else {
            Screen.ROADBLOCK
        }

    private var signUpButton: View? = null
    private var signInButton: View? = null
    private var restoreButton: View? = null
    private var browseButton: View? = null
    private var termsTextView: TextView? = null
    private var contactButton: TextView? = null

    /**
     * The setter looks up app_version on each assignment. createContentView also reads the stored
     * value when it fills in the version text.
     */
    var isAppVersionVisible: Boolean = false
        set(enabled) {
            val appVersionView = findViewById<TextView>(R.id.app_version)
            appVersionView.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
            field = enabled
        }

    /**
     * The getter reports false when there is no browse button. The setter also rewires D-pad
     * focus. When browse is shown, sign-in moves down to it and restore moves up to it. When
     * browse is hidden, sign-in and restore point at each other, so focus skips the missing
     * button.
     */
    var isBrowseOptionVisible: Boolean
        get() = browseButton != null && browseButton!!.visibility == View.VISIBLE
        set(enabled) {
            browseButton?.let { browseButton ->
                browseButton.visibility = when {
                    enabled -> {
                        signInButton?.nextFocusDownId = browseButton.id
                        restoreButton?.nextFocusUpId = browseButton.id
                        View.VISIBLE
                    }
                    else -> {
                        signInButton?.let { signInButton -> restoreButton?.nextFocusUpId = signInButton.id }
                        restoreButton?.let { restoreButton -> signInButton?.nextFocusDownId = restoreButton.id }
                        // With sign-up disabled, the hidden browse button keeps its space as
                        // INVISIBLE; otherwise it collapses as GONE.
                        if (Branded.disableSignUp) View.INVISIBLE else View.GONE
                    }
                }
            }
        }

    override fun createContentView(container: ViewGroup) {
        View.inflate(context, layoutResourceId, container)

        logoDrawable = ContextCompat.getDrawable(context, ThemeManager.getAttributeDrawable(context, R.attr.floatingLogo))

        signUpButton = findViewById(R.id.start_sign_up_button)
        signUpButton?.let { button ->
            val threshold = TimeUnit.SECONDS.toMillis(1)
            button.setOnClickListener {
                button.isEnabled = false
                button.postDelayed({ button.isEnabled = true }, threshold)

                onButtonPressed(button.id)
            }
        }

        browseButton = findViewById(R.id.start_browse_button)
        browseButton?.let { button ->
            val threshold = TimeUnit.SECONDS.toMillis(1)
            button.setOnClickListener {
                button.isEnabled = false
                button.postDelayed({ button.isEnabled = true }, threshold)

                onButtonPressed(button.id)
            }
        }

        restoreButton = findViewById(R.id.start_restore_button)
        restoreButton?.let { button ->
            when (layoutResourceId) {
                TV_LAYOUT -> button.setOnClickListener { onButtonPressed(it.id) }
                else -> {
                    val threshold = TimeUnit.SECONDS.toMillis(1)
                    button.setOnClickListener {
                        button.isEnabled = false
                        button.postDelayed({ button.isEnabled = true }, threshold)

                        onButtonPressed(button.id)
                    }
                }
            }
        }

        // With sign-up disabled, the layout's sign-in-only button is used. Its id is also the
        // focus target for moving down from sign-up and up from browse.
        val signInButtonId = when {
            Branded.disableSignUp -> R.id.start_sign_in_only_sign_in_button
            else -> R.id.start_sign_in_button
        }

        signUpButton?.nextFocusDownId = signInButtonId
        browseButton?.nextFocusUpId = signInButtonId

        signInButton = findViewById<View?>(signInButtonId)?.let { button ->
            val threshold = TimeUnit.SECONDS.toMillis(1)
            button.setOnClickListener {
                button.isEnabled = false
                button.postDelayed({ button.isEnabled = true }, threshold)

                onButtonPressed(button.id)
            }
            // Forced visible whichever of the two sign-in ids was found.
            button.visibility = View.VISIBLE

            button
        }
        termsTextView = findViewById(R.id.start_terms_button)
        contactButton = findViewById(R.id.start_contact_button)
        // Runs only after signUpButton is assigned, because it sets that button's title.
        updateSubscribeButton()

        // On mobile, the leading newline puts the app name on its own line of the title.
        val brand = when (layoutResourceId) {
            TV_LAYOUT -> Branded.appName
            else -> "\n${Branded.appName}"
        }
        setTitle(context.getString(R.string.subscription_start_title_text, brand))

        if (Branded.isPaid) {
            setDescription(context.getString(R.string.subscription_start_description_text))
        } else {
            setDescription(context.getString(R.string.subscription_description_text_avod))
            termsTextView?.visibility = View.VISIBLE
            contactButton?.visibility = View.VISIBLE
        }
        // Checked after the paid/free branch, so the sign-in-only description replaces either one
        // and terms are hidden even for free apps.
        if (Branded.disableSignUp) {
            setDescription(context.getString(R.string.subscription_start_description_text_sign_in_only))
            signUpButton?.visibility = View.GONE
            termsTextView?.visibility = View.INVISIBLE
        }

        // A missing restore option stays INVISIBLE rather than GONE, so the layout keeps its
        // space.
        restoreButton?.visibility = if (Branded.hasRestoreButton) View.VISIBLE else View.INVISIBLE

        findViewById<TextView>(R.id.app_version)?.let { versionTextView ->
            versionTextView.visibility = if (isAppVersionVisible) View.VISIBLE else View.INVISIBLE
            val version = VHXApplication.displayVersion
            versionTextView.text = version
        }
    }

    /**
     * The order of checks sets priority. Free brands always get the ad-supported create-account
     * text, even with a pending purchase. Otherwise, pending purchase data in preferences shows
     * resume text ahead of the free-trial text. The safe casts set the title only when the button
     * is the type expected for the current layout.
     */
    fun updateSubscribeButton() {
        val pendingPurchaseData = VHXApplication.preferences.pendingSubscriptionPurchaseData
        val hasPendingPurchase = pendingPurchaseData != null

        val ctaText = when {
            Branded.isFree -> context.getString(R.string.subscription_start_create_account_button_avod)
            hasPendingPurchase -> context.getString(R.string.subscription_resume_registration_button)
            Branded.freeTrial -> context.getString(R.string.subscription_create_account_button_free_trial)
            else -> context.getString(R.string.subscription_subscribe_button)
        }

        when (layoutResourceId) {
            MOBILE_LAYOUT -> (signUpButton as? IconDescriptionButton)?.setTitle(ctaText)
            TV_LAYOUT -> (signUpButton as? TvIasActionView)?.title = ctaText
        }
    }

    /**
     * Any id not listed, including either sign-in button id, becomes SIGN_IN.
     */
    internal fun onButtonPressed(viewId: Int) {
        val option = when (viewId) {
            R.id.start_sign_up_button -> Option.SIGN_UP
            R.id.start_browse_button -> Option.BROWSE
            R.id.start_restore_button -> Option.RESTORE
            else -> Option.SIGN_IN
        }

        onSelectedOption?.invoke(option)
    }
}
