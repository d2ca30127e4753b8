package tv.vhx.ui.subscription

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.android.vending.billing.BillingServiceStandIn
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.vhx.ApiServerRule
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.home.HomeActivity
import tv.vhx.ui.subscription.utils.LineEditText
import java.time.Duration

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
    fun leavingTheCheckYourEmailStepStopsWaitingForTheLink() {
        click(R.id.start_sign_in_button)
        type(R.id.signin_email, "sam@viewer.example")
        click(R.id.signin_continue)
        api.waitUntil { activity.findViewById<View?>(R.id.sign_in_password_magic_link_button) != null }
        click(R.id.sign_in_password_magic_link_button)
        api.waitUntil { activity.findViewById<View?>(R.id.magic_link_resend_email_button) != null }

        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        api.waitUntil { activity.findViewById<View?>(R.id.magic_link_resend_email_button) == null }
        api.control("stub/magic_links/${VHXApplication.preferences.statusUrl!!.split("/")[1]}/confirm", "{}")
        val end = System.currentTimeMillis() + 3 * AUTH_CODE_CHECK_INTERVAL
        api.waitUntil { System.currentTimeMillis() > end }
        assertFalse(VHXApplication.preferences.isLoggedIn)
    }

    @Test
    fun aTenantEmailSwitchesTheApiServerAndSignsOut() {
        click(R.id.start_sign_in_button)
        type(R.id.signin_email, "qa12@tenant.example")
        click(R.id.signin_continue)
        api.waitUntil { VHXApplication.preferences.baseUrl == "https://api.qa12.tenant.example" && activity.findViewById<View?>(R.id.start_sign_up_button) != null }

        assertFalse(activity.isFinishing)
        assertFalse(VHXApplication.preferences.isLoggedIn)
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
    fun aWrongPasswordIsRefusedAndCanBeResetOnTheWebsite() {
        click(R.id.start_sign_in_button)
        type(R.id.signin_email, "sam@viewer.example")
        click(R.id.signin_continue)
        api.waitUntil { activity.findViewById<View?>(R.id.sign_in_password_field) != null }

        type(R.id.sign_in_password_field, "wrong-password")
        click(R.id.sign_in_password_continue)
        api.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.subscription_sign_in_incorrect_password_error), ShadowToast.getTextOfLatestToast())
        assertFalse(VHXApplication.preferences.isLoggedIn)

        // the password is reset on the website, with the e-mail filled in
        val reset = Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/forgot_password?email=sam%40viewer.example"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(reset, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        click(R.id.sign_in_forgot_password_button)
        assertEquals(reset.data, shadowOf(activity).nextStartedActivity.data)
    }

    /** The Play Store's billing service, with the brand's plans on sale, bound by the app's Google store handler. */
    private fun playStore() = BillingServiceStandIn(VHXApplication.context).also {
        it.offer("subs", "northern.monthly", "$4.99", "Monthly")
        it.offer("subs", "northern.yearly", "$49.99", "Yearly")
        shadowOf(VHXApplication.context).setComponentNameAndServiceForBindServiceForIntent(
                Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                ComponentName("com.android.vending", "BillingService"), it)
    }

    /** Picks the monthly plan, signs up and confirms the store's purchase screen. */
    private fun subscribeMonthly(email: String) {
        val store = playStore()
        click(R.id.start_sign_up_button)
        api.waitUntil { activity.findViewById<View?>(R.id.subscription_plans_monthly_button)?.isShown == true }

        click(R.id.subscription_plans_monthly_button)
        type(R.id.new_account_name_field, "Robin")
        type(R.id.new_account_email_field, email)
        type(R.id.new_account_password_field, "north-star")
        click(R.id.new_account_continue_button)
        var storeScreen: Intent? = null
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { storeScreen = it } != null }
        store.completePurchase("northern.monthly")
        shadowOf(activity).receiveResult(storeScreen, Activity.RESULT_OK, null)
    }

    @Test
    fun aNewVisitorSubscribesThroughTheStoreAndGetsAnAccount() {
        subscribeMonthly("robin@viewer.example")

        api.waitUntil { VHXApplication.preferences.isLoggedIn && activity.findViewById<View?>(R.id.new_account_retry_button) == null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the success message, then the gate closes
        assertNull(gate)
        assertTrue(api.control("customers?email=robin@viewer.example").contains("\"subscribed_product_ids\":[1]"))
        assertEquals("robin@viewer.example", VHXApplication.preferences.userEmail)
    }

    @Test
    fun aFailedStorePurchaseCanBeRetried() {
        val store = playStore()
        click(R.id.start_sign_up_button)
        api.waitUntil { activity.findViewById<View?>(R.id.subscription_plans_monthly_button)?.isShown == true }
        click(R.id.subscription_plans_monthly_button)
        type(R.id.new_account_name_field, "Kit")
        type(R.id.new_account_email_field, "kit@viewer.example")
        type(R.id.new_account_password_field, "north-star")
        click(R.id.new_account_continue_button)
        var storeScreen: Intent? = null
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { storeScreen = it } != null }
        shadowOf(activity).receiveResult(storeScreen, Activity.RESULT_FIRST_USER, null) // the store reports an error

        api.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(VHXApplication.preferences.isLoggedIn)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { storeScreen = it } != null }
        store.completePurchase("northern.monthly")
        shadowOf(activity).receiveResult(storeScreen, Activity.RESULT_OK, null)

        api.waitUntil { VHXApplication.preferences.isLoggedIn }
        assertTrue(api.control("customers?email=kit@viewer.example").contains("\"subscribed_product_ids\":[1]"))
    }

    @Test
    fun aSubscriberRestoresThePurchaseOfTheirStoreAccount() {
        val store = playStore()
        click(R.id.start_restore_button)
        api.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.subscription_restore_failed_message_error_google), ShadowToast.getTextOfLatestToast())

        // bought on another device with this store account, and linked there to Sam's account
        store.getBuyIntent(3, "tv.vhx", "northern.yearly", "subs", "earlier")
        store.completePurchase("northern.yearly")
        api.control("customers", """{"email":"sam@viewer.example","password":"aurora-1","product":"products/1",
                "billing":{"package_name":"tv.vhx","product_id":"northern.yearly","token":"token-northern.yearly-0"}}""")
        click(R.id.start_restore_button)
        api.waitUntil { VHXApplication.preferences.isLoggedIn }
        assertEquals("sam@viewer.example", VHXApplication.preferences.userEmail)
    }

    @Test
    fun anAmazonInstallWithoutTheAppstoreCannotRestoreAndCanWriteToSupport() {
        @Suppress("DEPRECATION")
        VHXApplication.context.packageManager.setInstallerPackageName(VHXApplication.context.packageName, "com.amazon.venezia")
        click(R.id.start_restore_button)
        api.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.general_errors_store_unavailable_title_error_amazon),
                dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:" + activity.getString(R.string.branded_support_email), email.dataString)
    }

    @Test
    fun browsingClosesTheGateForGood() {
        click(R.id.start_browse_button)
        api.waitUntil { gate == null }

        assertFalse(activity.isFinishing)
        assertTrue(VHXApplication.preferences.isBrowsingEnabled)
        assertEquals(View.VISIBLE, activity.homeTabBarFragment!!.requireView().visibility)
        assertNull(Robolectric.buildActivity(HomeActivity::class.java).setup().get()
                .supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT))
    }
}
