/*
 * Shows a TV purchase step where the user picks between buying and renting a product.
 * createContentView inflates the layout, fills in the store-specific disclaimer and the title and
 * description, and wires both buttons to report an Option through onSelectedOption. setupForInApps
 * relies on the buttons found there, so it only has effect after content creation: it sets prices,
 * hides any button whose in-app product is null, and focuses the first one still visible.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.view.isVisible

import java.util.concurrent.TimeUnit

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.util.Branded

class BuyOrRentStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractStepView(context, attrs, defStyleAttr) {

    /**
     * Null until createContentView finds the button in the inflated layout, which is why every
     * later use goes through a safe call.
     */
    private var buyButton: TvIasActionView? = null

    private var rentButton: TvIasActionView? = null

    /**
     * Option listener
     */
    var onSelectedOption: ((Option) -> Unit)? = null
    
    override val screen: Screen? get() {
        return null
    }

    override fun createContentView(container: ViewGroup) {
        View.inflate(context, layoutResourceId, container)
        // The disclaimer depends on whether the app came from the Amazon store, and its format
        // placeholder receives Branded.appName.
        findViewById<TextView>(R.id.subscription_plans_terms_button)?.let { view ->
            val text = if (VHXApplication.wasInstalledFromAmazon) R.string.subscription_plans_subscription_disclaimer_text_amazon else R.string.subscription_plans_subscription_disclaimer_text_google
            view.text = view.context.getString(text).format(Branded.appName)
        }
        buyButton = findViewById<TvIasActionView>(R.id.subscription_buy_button)?.also { button ->
            button.setOnClickListener {
                // Ignore repeated taps for a second
                button.isEnabled = false
                // Disabling the button and re-enabling it 1000 ms later drops taps during that
                // window, while the first tap still reaches the listener.
                button.postDelayed({ button.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onSelectedOption?.invoke(Option.Buy())
            }
        }
        rentButton = findViewById<TvIasActionView>(R.id.subscription_rent_button)?.also { button ->
            button.setOnClickListener {
                // Ignore repeated taps for a second
                button.isEnabled = false
                button.postDelayed({ button.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onSelectedOption?.invoke(Option.Rent())
            }
        }
        title = context.getString(R.string.product_buy_or_rent_text)
        val terms = context.getString(R.string.general_terms_of_service_text)
        // The terms string is passed as the format argument of the privacy notice.
        description = context.getString(R.string.product_terms_and_privacy_notice_text, terms)
    }

    fun setupForInApps(purchase: Purchase, buyInApp: Subscription?, rentInApp: Subscription?) {
        buyButton?.title = context.getString(R.string.product_buy_text, buyInApp?.price)
        // Only visibility tracks whether the product exists; the title is set either way.
        buyButton?.isVisible = buyInApp != null
        rentButton?.title = context.getString(R.string.product_rent_text, rentInApp?.price)
        rentButton?.description = context.getString(R.string.product_rent_disclaimer_text, purchase.rentalAccessPeriodInDays)
        rentButton?.isVisible = rentInApp != null
        // Buy takes focus when both buttons are visible; if neither is visible, focus stays where
        // it was.
        when {
            buyButton?.isVisible == true -> buyButton?.requestFocus()
            rentButton?.isVisible == true -> rentButton?.requestFocus()
        }
    }

    // region ViewUtils

    private val layoutResourceId: Int
        @LayoutRes
        get() = R.layout.tv_subscription_buy_or_rent

    // endregion

    sealed class Option {
        class Buy : Option()
        class Rent : Option()
    }
}
