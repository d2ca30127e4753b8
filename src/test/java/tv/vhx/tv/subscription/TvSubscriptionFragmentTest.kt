package tv.vhx.tv.subscription

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.ui.subscription.playStore

/** The subscription gate on a TV, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class TvSubscriptionFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    private val activity by lazy { Robolectric.buildActivity(TvHomeActivity::class.java).setup().get() }

    private fun click(id: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activation code that the step shows, spaced out, on the line after "Enter this code". */
    private fun shownCode(): String? {
        val lines = activity.findViewById<TextView?>(R.id.subscription_step_description)?.text?.lines() ?: return null
        val step2 = lines.indexOf(activity.getString(R.string.subscription_sign_in_activation_step_2_description_text))
        return lines.getOrNull(step2 + 1)?.replace(" ", "")?.takeIf { step2 >= 0 && it.isNotEmpty() }
    }

    @Test
    fun aTvSignsInWithAnActivationCode() {
        click(R.id.start_sign_in_button)
        api.waitUntil { shownCode() != null }

        // the user enters the code on the website while signed in there
        api.control("stub/activation_codes/${shownCode()}/grant", """{"email":"sam@viewer.example"}""")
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
        val store = playStore()
        click(R.id.start_sign_up_button)
        api.waitUntil { activity.findViewById<View?>(R.id.subscription_plans_yearly_button)?.isShown == true }
        click(R.id.subscription_plans_yearly_button)
        api.waitUntil { activity.findViewById<View?>(R.id.new_account_email_field)?.isShown == true }
        activity.findViewById<View>(R.id.new_account_email_field).findViewById<EditText>(R.id.input).setText("lee@viewer.example")
        activity.findViewById<View>(R.id.new_account_password_field).findViewById<EditText>(R.id.input).setText("lantern-7")
        api.waitUntil { activity.findViewById<View>(R.id.new_account_continue_button).isEnabled }
        click(R.id.new_account_continue_button)

        var storeScreen: Intent? = null
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { storeScreen = it } != null }
        store.completePurchase("northern.yearly")
        shadowOf(activity).receiveResult(storeScreen, Activity.RESULT_OK, null)
        api.waitUntil { VHXApplication.preferences.isLoggedIn && activity.findViewById<View?>(R.id.start_watching) != null }
        assertTrue(api.control("customers?email=lee@viewer.example").contains("\"subscribed_product_ids\":[1]"))
    }

    @Test
    fun backOnTheWelcomeGateLeavesTheAppAndBrowseClosesTheGate() {
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val second = Robolectric.buildActivity(TvHomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        second.findViewById<View>(R.id.start_browse_button).performClick()
        api.waitUntil { second.supportFragmentManager.findFragmentByTag(TvSubscriptionFragment::class.java.name) == null }
        assertTrue(VHXApplication.preferences.isBrowsingEnabled)
    }
}
