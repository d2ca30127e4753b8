/*
 * Reads the brand's settings from the app's resources through the application context, looking
 * each one up again on every read, since `res` is itself a getter. Empty subscription-id strings
 * become null, so `subscriptionIds` holds only the plans the brand configures. The two trial
 * lengths are the only mutable state. They start at 0 and drive `freeTrial`.
 */
package tv.vhx.util

import android.net.Uri
import tv.vhx.R
import tv.vhx.VHXApplication

/**
 * The brand's settings (res/values/branded.xml).
 */
object Branded {
    /**
     * A getter, not a stored value, so each property read resolves the resources again from the
     * current context.
     */
    private val res get() = VHXApplication.context.resources

    val productId: Long
        get() = res.getInteger(R.integer.branded_product_id).toLong()

    /** The app's version, as crash reports name the release. */
    fun getOttVersion(): String = VHXApplication.displayVersion

    val appName: String
        get() = res.getString(R.string.app_name)

    val appId: String
        get() = VHXApplication.context.packageName

    /** A free (ad-supported) brand: accounts need no plan. */
    val isFree: Boolean
        get() = res.getBoolean(R.bool.branded_is_free)

    val isPaid: Boolean
        get() = !isFree

    val disablePassword: Boolean
        get() = res.getBoolean(R.bool.branded_disable_password)

    val disableSignUp: Boolean
        get() = res.getBoolean(R.bool.branded_disable_sign_up)

    val hasRestoreButton: Boolean
        get() = res.getBoolean(R.bool.branded_has_restore_button)

    val oauthClientId: String
        get() = res.getString(R.string.branded_oauth_client_id)

    val oauthClientSecret: String
        get() = res.getString(R.string.branded_oauth_client_secret)

    /**
     * An empty resource string becomes null here, so `subscriptionIds` leaves that plan out.
     */
    val monthlySubscriptionId: String?
        get() = res.getString(R.string.branded_monthly_subscription_id).ifEmpty { null }

    val yearlySubscriptionId: String?
        get() = res.getString(R.string.branded_yearly_subscription_id).ifEmpty { null }

    /** Amazon's parent subscription, when the brand sells through Amazon. */
    val amazonParentSubscriptionId: String?
        get() = res.getString(R.string.branded_amazon_parent_subscription_id).ifEmpty { null }

    /**
     * For example, monthly "m" with an empty yearly id gives {"m"}, and two empty ids give an
     * empty set.
     */
    val subscriptionIds: Set<String>
        get() = setOfNotNull(monthlySubscriptionId, yearlySubscriptionId)

    /** Free trial days of the plans, as the store reports them. */
    var svodMonthlyFreeTrialLength = 0
    /**
     * Both stay 0 until assigned, so `freeTrial` is false until one of them is set to a positive
     * count.
     */
    var svodYearlyFreeTrialLength = 0

    val freeTrial: Boolean
        get() = svodMonthlyFreeTrialLength > 0 || svodYearlyFreeTrialLength > 0

    val activateUrl: String
        get() = res.getString(R.string.branded_activate_url)

    val helpUrl: String
        get() = res.getString(R.string.branded_help_url)

    val termsOfServiceUrl: String
        get() = res.getString(R.string.branded_terms_of_service_url)

    val privacyPolicyUrl: String
        get() = res.getString(R.string.branded_privacy_policy_url)

    /**
     * The email is percent-encoded before it is appended as the email query parameter, so "a b"
     * becomes "a%20b".
     */
    fun forgotPasswordUrlForEmail(email: String): String =
            res.getString(R.string.branded_forgot_password_url) + "?email=" + Uri.encode(email)

    /** A kids' brand shares nothing. */
    val madeForKids: Boolean
        get() = res.getBoolean(R.bool.branded_made_for_kids)

    /**
     * `Context.getColor` resolves the colour against the application context's theme.
     */
    val focusColor: Int
        get() = VHXApplication.context.getColor(R.color.branded_focus)

    /** The text colour of the TV gate's headings. */
    val tvIasGateTextColor: Int?
        get() = VHXApplication.context.getColor(R.color.branded_tv_gate_text)
}
