package tv.vhx.ui.subscription

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.vhx.ApiServerRule
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.home.HomeActivity
import tv.vhx.ui.subscription.utils.LineEditText

/** The subscription gate on a phone, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    private val activity by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    private val gate get() = activity.supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT) as? SubscriptionFragment

    private fun click(id: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun type(id: Int, text: String) = activity.findViewById<LineEditText>(id).editText!!.setText(text)

    @Test
    fun aNewVisitorSignsInWithAMagicLink() {
        click(R.id.start_sign_in_button)
        type(R.id.signin_email, "sam@viewer.example")
        click(R.id.signin_continue)
        api.waitUntil { activity.findViewById<View?>(R.id.sign_in_password_magic_link_button) != null }

        click(R.id.sign_in_password_magic_link_button)
        api.waitUntil { activity.findViewById<View?>(R.id.magic_link_resend_email_button) != null }
        assertFalse(VHXApplication.preferences.isLoggedIn)

        // the user opens the link that the server sent
        val link = VHXApplication.preferences.statusUrl!!.split("/")[1]
        api.control("stub/magic_links/$link/confirm", "{}")
        api.waitUntil { VHXApplication.preferences.isLoggedIn && activity.findViewById<View?>(R.id.magic_link_resend_email_button) == null }
        assertEquals("sam@viewer.example", VHXApplication.preferences.userEmail)
    }

    @Test
    fun anUnknownEmailStaysOnTheSignInStep() {
        click(R.id.start_sign_in_button)
        type(R.id.signin_email, "nobody@viewer.example")
        click(R.id.signin_continue)
        api.waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(activity.getString(R.string.subscription_email_not_registered_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.signin_email).isShown)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        click(R.id.start_sign_in_button)
        type(R.id.signin_email, "sam@viewer.example")
        click(R.id.signin_continue)
        api.waitUntil { activity.findViewById<View?>(R.id.sign_in_password_field) != null }

        type(R.id.sign_in_password_field, "wrong-password")
        click(R.id.sign_in_password_continue)
        api.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.subscription_sign_in_incorrect_password_error), ShadowToast.getTextOfLatestToast())
        assertFalse(VHXApplication.preferences.isLoggedIn)
    }

    @Test
    fun browsingClosesTheGateForGood() {
        click(R.id.start_browse_button)
        api.waitUntil { gate == null }

        assertTrue(VHXApplication.preferences.isBrowsingEnabled)
        assertEquals(View.VISIBLE, activity.homeTabBarFragment!!.requireView().visibility)
        assertNull(Robolectric.buildActivity(HomeActivity::class.java).setup().get()
                .supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT))
    }
}
