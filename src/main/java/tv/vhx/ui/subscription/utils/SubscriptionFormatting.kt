package tv.vhx.ui.subscription.utils

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.inapp.Subscription

/** A plan button's title: the plan's name and price. */
fun Subscription.formattedTitle(renewing: Boolean): String =
        VHXApplication.getString(R.string.subscription_plan_title_text, title.orEmpty().trim(), price.orEmpty())

/** A plan button's description: its free trial (none when renewing), else the store's description. */
fun Subscription.formattedDescription(renewing: Boolean): CharSequence =
        if (!renewing && trialPeriod > 0) {
            // trialPeriod both chooses the plural form and fills in the number, so 1 and 7 may use
            // different wording.
            VHXApplication.context.resources.getQuantityString(R.plurals.subscription_plan_free_trial_text, trialPeriod, trialPeriod)
        } else {
            // A missing description becomes empty text.
            description.orEmpty()
        }
