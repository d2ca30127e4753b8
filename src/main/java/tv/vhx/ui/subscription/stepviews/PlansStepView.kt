/*
 * Shows the subscription plan-picking step and reports the user's choice through onSelectedOption
 * as an Option. It inflates a TV or mobile layout and wires whichever buttons that layout
 * contains. createContentView stores the monthly and yearly button references, and
 * setupForSubscriptions later fills them with text and a Subscription tag. onButtonPressed reads
 * that tag back when one of those buttons is pressed. The renewingSubscription check decides the
 * analytics screen, title, description, the already-subscribed notice and whether the restore
 * button is shown.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.extension.underline
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.ui.subscription.utils.formattedDescription
import tv.vhx.ui.subscription.utils.formattedTitle
import tv.vhx.util.Branded
import tv.vhx.util.Device

class PlansStepView: AbstractStepView {

    /**
     * Choices handed to onSelectedOption; Yearly and Monthly carry the Subscription read from the
     * pressed button's tag.
     */
    sealed class Option {
        class Yearly(val subscription: Subscription): Option()
        class Monthly(val subscription: Subscription): Option()
        object FreeAccount: Option()
        object RenewSubscription: Option()
        object ShowTermsAndPrivacy: Option()
        object Contact: Option()
        object Restore: Option()
    }

    // Views
    private var yearlyButton: View? = null
    /**
     * Both stay null until createContentView runs, or if the inflated layout lacks the id;
     * setupForSubscriptions skips styling when they are null.
     */
    private var monthlyButton: View? = null

    // Callbacks
    var onSelectedOption: ((Option) -> Unit)? = null

    constructor(context : Context) : this(context, null)

    @JvmOverloads
    constructor(context : Context, attrs : AttributeSet?, defStyleAttr : Int = 0) : super(context, attrs, defStyleAttr)


    //
    // AbstractStepView
    //

    private val layoutResourceId: Int
        get() {
            // Only TV devices get the TV layout; every other device type falls back to the mobile
            // one.
            return when(Device.type) {
                Device.Type.TV -> TV_LAYOUT
                else -> MOBILE_LAYOUT
            }
        }

    override val screen: Screen
        get() {
            // A getter rather than a stored value, so it follows the current login state each time
            // it is read.
            return if (renewingSubscription) Screen.RENEWAL_GATE else Screen.PLAN_SELECTION
        }

    /**
     * Each lookup after inflating goes through ?.let, so an id absent from one layout variant is
     * skipped instead of failing.
     */
    override fun createContentView(container: ViewGroup) {
        View.inflate(context, layoutResourceId, container)

        // Disclaimer with platform-specific disclaimer text
        findViewById<TextView>(R.id.subscription_plans_terms_button)?.let { disclaimer ->
            val resId = if (VHXApplication.wasInstalledFromAmazon) {
                // The store whose disclaimer is shown follows the install source, not the device
                // type.
                R.string.subscription_plans_subscription_disclaimer_text_amazon
            } else {
                R.string.subscription_plans_subscription_disclaimer_text_google
            }

            val text = disclaimer.context.getString(resId)

            // The resource is a format string whose placeholder is filled with the branded app
            // name.
            disclaimer.text = String.format(
                text,
                Branded.appName
            )
        }

        // Free account button
        findViewById<View>(R.id.subscription_plans_free_account_button)?.let { button ->
            button.setOnClickListener { view ->
                // Disable button for a short time
                val disableTime = TimeUnit.SECONDS.toMillis(1)
                // TimeUnit.SECONDS.toMillis(1) gives 1000, so a second tap within one second of
                // the first is ignored until postDelayed re-enables the view.
                view.isEnabled = false
                view.postDelayed({ view.isEnabled = true }, disableTime)

                // Handle the button press
                onButtonPressed(button)
            }
        }

        // Monthly sub button
        monthlyButton = findViewById<View>(R.id.subscription_plans_monthly_button)
        monthlyButton?.let { button ->
            button.setOnClickListener { view ->
                // Disable button for a short time
                val disableTime = TimeUnit.SECONDS.toMillis(1)
                view.isEnabled = false
                view.postDelayed({ view.isEnabled = true }, disableTime)

                // Handle the button press
                onButtonPressed(button)
            }
        }

        // Yearly sub button
        yearlyButton = findViewById<View>(R.id.subscription_plans_yearly_button)
        yearlyButton?.let { button ->
            button.setOnClickListener { view ->
                // Disable button for a short time
                val disableTime = TimeUnit.SECONDS.toMillis(1)
                view.isEnabled = false
                view.postDelayed({ view.isEnabled = true }, disableTime)

                // Handle the button press
                onButtonPressed(button)
            }
        }

        // "Renew" button
        findViewById<TvIasActionView>(R.id.subscription_plans_renew_amazon)?.let { button ->

            // Set title
            button.title = VHXApplication.getString(R.string.subscription_plans_renew_button_amazon)

            // The renew action is offered only to Amazon installs; everyone else sees it removed
            // with GONE.
            if (VHXApplication.wasInstalledFromAmazon) {
                button.visibility = View.VISIBLE
            } else {
                button.visibility = View.GONE
            }

            button.setOnClickListener { view ->
                // Disable button for a short time
                val disableTime = TimeUnit.SECONDS.toMillis(1)
                button.isEnabled = false
                button.postDelayed({ button.isEnabled = true }, disableTime)

                // Handle the button press
                onButtonPressed(button)
            }
        }

        // "You're already a member" notice
        findViewById<View>(R.id.subscription_plans_already_subscribed_label)?.let { label ->
            label.visibility =
                if (renewingSubscription) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        // Restore button
        findViewById<View>(R.id.subscription_plans_restore_button)?.let { button ->
            if (button is TextView) {
                // Only TextView variants get the underlined label; other view types keep whatever
                // the layout defines.
                val textValue = button.context.getString(R.string.subscription_restore_button).underline()
                button.text = textValue
            }

            button.setOnClickListener { view ->

                // Disable button for a short time
                val disableTime = TimeUnit.SECONDS.toMillis(1)
                button.isEnabled = false
                button.postDelayed({ button.isEnabled = true }, disableTime)

                // Handle the button press
                onButtonPressed(button)

            }

            // Restore is offered only while renewing, the same condition that shows the
            // already-subscribed notice.
            button.visibility = if (renewingSubscription) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Heading
        setTitle(
            if (renewingSubscription) {
                context.getString(R.string.subscription_plans_renew_title_text, Branded.appName)
            } else {
                context.getString(R.string.subscription_plans_title_text)
            }
        )

        // Description
        setDescription(
            if (renewingSubscription) {
                R.string.general_renew_message_tv_text
            } else {
                // The free-trial wording is used only on the TV layout; mobile users get the plain
                // description even when the brand has a free trial.
                if (Branded.freeTrial && layoutResourceId == R.layout.tv_subscription_plans) {
                    R.string.subscription_plans_description_text_free_trial
                } else {
                    R.string.subscription_plans_description_text
                }
            }
        )
    }


    //
    // Internals
    //

    private val renewingSubscription: Boolean
        get() {
            // Renewal mode means logged in and a stored customer record; a logged-in user without
            // a customer record counts as a new subscriber.
            return VHXApplication.preferences.isLoggedIn && VHXApplication.preferences.customer != null
        }

    /**
     * The view id selects the Option, and any id not listed returns before the callback is
     * invoked. The Yearly and Monthly branches expect setupForSubscriptions to have put a
     * Subscription in the tag.
     */
    private fun onButtonPressed(button: View) {
        onSelectedOption?.invoke(when(button.id) {
            R.id.subscription_plans_yearly_button -> Option.Yearly(button.tag as Subscription)
            R.id.subscription_plans_monthly_button -> Option.Monthly(button.tag as Subscription)
            R.id.subscription_plans_free_account_button -> Option.FreeAccount
            R.id.subscription_plans_renew_amazon -> Option.RenewSubscription
            R.id.subscription_plans_restore_button -> Option.Restore
            else -> return
        })
    }


    //
    // Public API
    //

    fun setupForSubscriptions(subscriptions: List<Subscription>) {
        // Style the buttons
        subscriptions.forEach { subscription ->
            val button = when(subscription.id) {
                // Ids are matched against the branded monthly and yearly ids. If two subscriptions
                // share an id, the later one overwrites the earlier one's text and tag on the same
                // button.
                Branded.monthlySubscriptionId -> monthlyButton
                // A subscription id matching neither branded id is skipped.
                Branded.yearlySubscriptionId -> yearlyButton
                else -> return@forEach
            }

            // The two button classes expose title and description differently; any other view type
            // only receives the tag and visibility below.
            when (button) {
                is IconDescriptionButton -> {
                    button.setTitle(subscription.formattedTitle(renewingSubscription))
                    button.setDescription(subscription.formattedDescription(renewingSubscription))
                }
                is TvIasActionView -> {
                    button.title = subscription.formattedTitle(renewingSubscription)
                    button.description = subscription.formattedDescription(renewingSubscription)
                }
                else -> { }
            }

            // This tag is what onButtonPressed turns into Option.Yearly or Option.Monthly.
            button?.tag = subscription
            button?.visibility = View.VISIBLE
        }

        // If the yearly button is not visible, hide the Free account button
        yearlyButton?.let { button ->
            if (button.visibility != View.VISIBLE) {
                // For example, a list holding only the monthly subscription leaves the yearly
                // button unrevealed, so the free account button is hidden. INVISIBLE keeps its
                // space in the layout, unlike GONE.
                findViewById<View>(R.id.subscription_plans_free_account_button).visibility =
                    View.INVISIBLE
            }
        }
    }


    //
    // Constants
    //

    companion object {
        /**
         * The description logic compares layoutResourceId with R.layout.tv_subscription_plans
         * directly, which is the same value as TV_LAYOUT.
         */
        const val MOBILE_LAYOUT = R.layout.subscription_plans_layout
        const val TV_LAYOUT = R.layout.tv_subscription_plans
    }

}
