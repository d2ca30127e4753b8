/*
 * Drives the TV subscription gate inside TvHomeActivity under a landscape television
 * configuration, against the ApiServerRule server and a store fake from playStore(). Each test
 * clicks through the gate's steps, idling the main looper around each click, and polls with
 * api.waitUntil for screens that load from the server. Store flows catch the intent the activity
 * started for result, complete the purchase on the fake, then feed RESULT_OK back so the app goes
 * on to its signed-in state. The last test shows the gate for a single purchase and checks that
 * its result reaches the fragment that opened it.
 */
package tv.vhx.tv.subscription

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.vhx.ApiServerRule
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.inapp.Subscription
import tv.vhx.inapp.SubscriptionHandler
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.ui.subscription.playStore

/** The subscription gate on a TV, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class TvSubscriptionFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Built lazily on first use, so a test can sign in or set up the store before the activity
     * starts.
     */
    private val activity by lazy { Robolectric.buildActivity(TvHomeActivity::class.java).setup().get() }

    /**
     * Idling first lets pending transactions finish so the view exists; idling after runs the work
     * the click posted.
     */
    private fun click(id: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activation code that the step shows, spaced out, on the line after "Enter this code". */
    private fun shownCode(): String? {
        // Returns null while the description view is absent.
        val lines = activity.findViewById<TextView?>(R.id.subscription_step_description)?.text?.lines() ?: return null
        val step2 = lines.indexOf(activity.getString(R.string.subscription_sign_in_activation_step_2_description_text))
        // If the step heading is missing, step2 is -1 and takeIf rejects the line; otherwise the
        // next line has its spaces removed, so "4 7 1 9" gives "4719", and a blank line gives
        // null.
        return lines.getOrNull(step2 + 1)?.replace(" ", "")?.takeIf { step2 >= 0 && it.isNotEmpty() }
    }

    @Test
    fun aTvSignsInWithAnActivationCode() {
        click(R.id.start_sign_in_button)
        api.waitUntil { shownCode() != null }

        // the user enters the code on the website while signed in there
        api.control("stub/activation_codes/${shownCode()}/grant", """{"email":"sam@viewer.example"}""")
        // The app must both register the sign-in and show its start-watching screen once the
        // server grants the code.
        api.waitUntil { VHXApplication.preferences.isLoggedIn && activity.findViewById<View?>(R.id.start_watching) != null }
        assertEquals("sam@viewer.example", VHXApplication.preferences.userEmail)
    }

    @Test
    fun aTvSignsInWithEmailAndPassword() {
        click(R.id.start_sign_in_button)
        click(R.id.password_button)
        api.waitUntil { activity.findViewById<View?>(R.id.signin_continue)?.isShown == true }
        activity.findViewById<View>(R.id.signin_email).findViewById<EditText>(R.id.input).setText("fran@viewer.example")
        activity.findViewById<View>(R.id.signin_password).findViewById<EditText>(R.id.input).setText("fjord-22")
        click(R.id.signin_continue)

        api.waitUntil { VHXApplication.preferences.isLoggedIn }
        assertEquals("fran@viewer.example", VHXApplication.preferences.userEmail)
    }

    @Test
    fun aTvVisitorSubscribesThroughTheStore() {
        // Kept to complete the purchase later, after the app has opened the store screen.
        val store = playStore()
        click(R.id.start_sign_up_button)
        api.waitUntil { activity.findViewById<View?>(R.id.subscription_plans_yearly_button)?.isShown == true }
        click(R.id.subscription_plans_yearly_button)
        api.waitUntil { activity.findViewById<View?>(R.id.new_account_email_field)?.isShown == true }
        val emailRow = activity.findViewById<TvIasActionView>(R.id.new_account_email_field)
        // an e-mail that has an account offers sign in or try again; trying again gives the fields back
        emailRow.findViewById<EditText>(R.id.input).setText("sam@viewer.example")
        activity.findViewById<View>(R.id.new_account_password_field).findViewById<EditText>(R.id.input).setText("aurora-1")
        // Continue is enabled only once the field values are accepted, which can take a round of
        // work, so it is polled.
        api.waitUntil { activity.findViewById<View>(R.id.new_account_continue_button).isEnabled }
        click(R.id.new_account_continue_button)
        // For an e-mail that already has an account, the e-mail row's title turns into the sign-in
        // choice.
        api.waitUntil { emailRow.title == activity.getString(R.string.subscription_sign_up_dialog_email_already_subscribed_log_in_tv_button) }
        click(R.id.new_account_password_field)
        // Clicking the password row here is the try-again choice, and the e-mail row gets its
        // usual hint back as title.
        api.waitUntil { emailRow.title == activity.getString(R.string.general_email_hint) }
        click(R.id.new_account_email_field)
        assertTrue(emailRow.isShown)
        emailRow.findViewById<EditText>(R.id.input).setText("lee@viewer.example")
        activity.findViewById<View>(R.id.new_account_password_field).findViewById<EditText>(R.id.input).setText("lantern-7")
        api.waitUntil { activity.findViewById<View>(R.id.new_account_continue_button).isEnabled }
        click(R.id.new_account_continue_button)

        var storeScreen: Intent? = null
        // Captures the intent the activity started for a result, which stands for the store's
        // purchase screen.
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { storeScreen = it } != null }
        store.completePurchase("northern.yearly")
        // Feeds RESULT_OK back as if the store screen closed after buying, after the fake already
        // holds the purchase.
        shadowOf(activity).receiveResult(storeScreen, Activity.RESULT_OK, null)
        api.waitUntil { VHXApplication.preferences.isLoggedIn && activity.findViewById<View?>(R.id.start_watching) != null }
        // The server's record for the new customer must list product 1 as subscribed.
        assertTrue(api.control("customers?email=lee@viewer.example").contains("\"subscribed_product_ids\":[1]"))
    }

    @Test
    fun backOnTheWelcomeGateLeavesTheAppAndBrowseClosesTheGate() {
        activity.onBackPressed()
        // Back on the first gate screen ends the activity instead of popping anything.
        assertTrue(activity.isFinishing)

        // A second activity is built because the first is finishing.
        val second = Robolectric.buildActivity(TvHomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        second.findViewById<View>(R.id.start_browse_button).performClick()
        api.waitUntil { second.supportFragmentManager.findFragmentByTag(TvSubscriptionFragment::class.java.name) == null }
        // Browse dismisses the gate and stores the choice to browse.
        assertTrue(VHXApplication.preferences.isBrowsingEnabled)
    }

    /** Stands for the TV screen that opened the purchase, and hears its result. */
    class Opener : Fragment() {
        /**
         * Null until onActivityResult runs, then the result code received.
         */
        var result: Int? = null

        @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            result = resultCode
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun aTvBuysAPurchaseAtTheStorePriceAndReportsIt() {
        api.signIn("sam@viewer.example", "aurora-1")
        val store = playStore().apply {
            offer("inapp", "winter.road.buy", "$9.99", "Buy")
            offer("inapp", "winter.road.rent", "$3.99", "Rent")
        }
        // Asks the store for both in-app products; the answer arrives through
        // SubscriptionHandler.inAppsLiveData.
        activity.subscriptionHandler!!.requestInApps(listOf("winter.road.buy", "winter.road.rent"))
        var onSale: List<Subscription> = emptyList()
        // Waits until the request has completed with both products and keeps them for the
        // buy-or-rent screen.
        api.waitUntil { (SubscriptionHandler.inAppsLiveData.value as? SubscriptionHandler.RequestResult.Completed)?.value.orEmpty().also { onSale = it }.size == 2 }
        val opener = Opener()
        val buyOrRent = TvSubscriptionFragment.newInstanceForBuyOrRent(VimeoOTTApiClient.PurchaseApiClient.getPurchase(40).blockingGet(),
                onSale.first { it.id == "winter.road.buy" }, onSale.first { it.id == "winter.road.rent" })
        // The gate reports its result to opener with request code 7.
        buyOrRent.setTargetFragment(opener, 7)
        // commitNow adds opener at once, so it exists before the gate is shown and before any
        // result is delivered.
        activity.supportFragmentManager.beginTransaction().add(opener, "opener").commitNow()
        // shown as TvHomeActivity shows its gate
        activity.supportFragmentManager.beginTransaction().add(R.id.tv_home_content, buyOrRent).addToBackStack(null).commit()

        val buy = { activity.findViewById<TvIasActionView?>(R.id.subscription_buy_button) }
        // Each button's title joins the offer's label and its store price, so "Rent" at $3.99
        // reads "Rent $3.99".
        api.waitUntil { buy()?.isShown == true && activity.findViewById<TvIasActionView>(R.id.subscription_rent_button).title == "Rent $3.99" }
        assertEquals("Buy $9.99", buy()!!.title)
        click(R.id.subscription_buy_button)
        var storeScreen: Intent? = null
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { storeScreen = it } != null }
        store.completePurchase("winter.road.buy")
        shadowOf(activity).receiveResult(storeScreen, Activity.RESULT_OK, null)

        api.waitUntil { activity.findViewById<View?>(R.id.start_watching)?.isShown == true }
        // The server now grants access to purchase 40.
        assertTrue(VimeoOTTApiClient.PurchaseApiClient.access(40).blockingGet().hasAccess!!)
        click(R.id.start_watching)
        // Start watching closes the gate and passes RESULT_OK to opener.
        api.waitUntil { opener.result == Activity.RESULT_OK }
    }
}
