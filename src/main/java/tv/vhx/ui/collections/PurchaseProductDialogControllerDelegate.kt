/*
 * Fills a purchase dialog's view from its arguments bundle. It picks a title based on which
 * subscriptions are present and shows the buy and rent buttons only for subscriptions that have a
 * price. It also builds a terms notice with linked phrases. Tapping either button passes its
 * subscription to onInAppSelected and dismisses the dialog, and nothing happens if the dialog has
 * no view yet.
 */
package tv.vhx.ui.collections

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleObserver
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.extension.linkify
import tv.vhx.inapp.Subscription
import tv.vhx.util.ui.theme.ThemeManager

class PurchaseProductDialogControllerDelegate: PurchaseProductDialogController, LifecycleObserver {
    override var onInAppSelected: ((Subscription) -> Unit)? = null

    override fun bindDetails(dialog: DialogFragment) {
        dialog.view?.let { view ->
            val buyInApp = dialog.arguments?.getParcelable<Subscription>(PurchaseProductDialogController.BUY_IN_APP)
            val rentInApp = dialog.arguments?.getParcelable<Subscription>(PurchaseProductDialogController.RENT_IN_APP)
            val rentalAccessPeriodInDays = dialog.arguments?.getLong(PurchaseProductDialogController.RENTAL_ACCESS_PERIOD_IN_DAYS)

            view.findViewById<TextView>(R.id.titleTextView).setText(
                    when {
                        buyInApp != null && rentInApp != null -> { R.string.product_buy_or_rent_text }
                        buyInApp != null -> { R.string.product_buy_title_text }
                        rentInApp != null -> { R.string.product_rent_title_text }
                        else -> {
                            // With neither subscription there is nothing to offer; because let is
                            // inline, this return leaves bindDetails itself, so no buttons or text
                            // get bound.
                            dialog.dismiss()
                            return
                        }
                    }
            )

            val context = view.context

            val buyButton = view.findViewById<TextView>(R.id.buyButton)
            // The button stays hidden unless both the subscription and its price are non-null; the
            // price is formatted into the button label.
            buyInApp?.price.let { buyPrice ->
                if (buyInApp == null || buyPrice == null) {
                    buyButton.visibility = View.GONE
                } else {
                    buyButton.setTextColor(ThemeManager.getTextColor(tv.vhx.util.Branded.focusColor))
                    buyButton.text = context.getString(R.string.product_buy_text, buyPrice)
                    val doubleClickThrottleDelay = TimeUnit.SECONDS.toMillis(1)
                    buyButton.setOnClickListener {
                        // A one-second disable window ignores repeat taps; the callback receives
                        // the buy subscription and then the dialog closes.
                        buyButton.isEnabled = false
                        buyButton.postDelayed({ buyButton.isEnabled = true }, doubleClickThrottleDelay)
                        onInAppSelected?.invoke(buyInApp)
                        dialog.dismiss()
                    }
                }
            }

            val rentButton = view.findViewById<TextView>(R.id.rentButton)
            val rentalDisclaimerTextView = view.findViewById<TextView>(R.id.rentalDisclaimerTextView)
            // The rental disclaimer is hidden together with the rent button; otherwise it shows
            // the access period in days from the bundle.
            rentInApp?.price.let { rentPrice ->
                if (rentInApp == null || rentPrice == null) {
                    rentButton.visibility = View.GONE
                    rentalDisclaimerTextView.visibility = View.GONE
                } else {
                    rentButton.text = context.getString(R.string.product_rent_text, rentPrice)
                    val doubleClickThrottleDelay = TimeUnit.SECONDS.toMillis(1)
                    rentButton.setOnClickListener {
                        rentButton.isEnabled = false
                        rentButton.postDelayed({ rentButton.isEnabled = true }, doubleClickThrottleDelay)
                        onInAppSelected?.invoke(rentInApp)
                        dialog.dismiss()
                    }
                    rentalDisclaimerTextView.text = context.getString(R.string.product_rent_disclaimer_text, rentalAccessPeriodInDays)
                }
            }

            val tosTextView = view.findViewById<TextView>(R.id.tosTextView)
            val tos = context.getString(R.string.general_terms_of_service_text)
            val privacyPolicy = context.getString(R.string.general_privacy_policy_text)
            // The two phrases go into a combined line, which then goes into the notice, so the
            // final text contains tos and privacyPolicy word for word.
            val tosAndPrivacyPolicy = context.getString(
                    R.string.subscription_terms_and_privacy_text,
                    tos,
                    privacyPolicy)
            tosTextView.text = context.getString(R.string.product_terms_and_privacy_notice_text, tosAndPrivacyPolicy)

            // The same strings used for formatting are passed to linkify with their Branded URLs,
            // which keeps each phrase matching what the notice shows.
            tosTextView.linkify(tos, tv.vhx.util.Branded.termsOfServiceUrl)
            tosTextView.linkify(privacyPolicy, tv.vhx.util.Branded.privacyPolicyUrl)
        }
    }

}
