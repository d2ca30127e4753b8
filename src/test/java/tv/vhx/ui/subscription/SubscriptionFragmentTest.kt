/*
 * Starts the home activity with no link and browsing off, so the subscription gate shows, and then
 * takes each way out of it. These are magic-link and password sign-in, tenant e-mails that switch
 * the server, sign-up with a store plan or a free account, store errors, restoring a store
 * purchase, and browsing. Helpers find views by id on the activity and idle the main looper around
 * clicks. The sign-up helper ends by capturing the store's purchase screen, which confirmPurchase
 * answers after completing the plan on the billing service. playStore, also used by the purchase
 * page tests, offers two plans and makes the app's bind request reach that service.
 */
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

    /**
     * Built on first use, so a test can bind the billing service or set the installer name before
     * the activity starts.
     */
    private val activity by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    /**
     * Null once the gate is removed; the safe cast also yields null if the tag holds some other
     * fragment type.
     */
    private val gate get() = activity.supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT) as? SubscriptionFragment

    private fun click(id: Int) {
        // Idling before the click as well means views added by pending work exist when
        // findViewById runs.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * editText!! throws if the LineEditText holds no inner EditText.
     */
    private fun type(id: Int, text: String) = activity.findViewById<LineEditText>(id).editText!!.setText(text)

    /**
     * Submits only the e-mail; the step that follows depends on how the server answers for that
     * address.
     */
    private fun signInWith(email: String) {
        click(R.id.start_sign_in_button)
        type(R.id.signin_email, email)
        click(R.id.signin_continue)
    }

    /** Signs in as Sam without a password: the step that waits for the e-mailed link. */
    private fun waitForMagicLink() {
        signInWith("sam@viewer.example")
        api.waitUntil { activity.findViewById<View?>(R.id.sign_in_password_magic_link_button) != null }
        click(R.id.sign_in_password_magic_link_button)
        api.waitUntil { activity.findViewById<View?>(R.id.magic_link_resend_email_button) != null }
    }

    /**
     * The second "/"-separated part of statusUrl is the link's id, so "magic_links/abc" confirms
     * abc. Throws if statusUrl is null or contains no slash.
     */
    private fun confirmMagicLink() = api.control("stub/magic_links/${VHXApplication.preferences.statusUrl!!.split("/")[1]}/confirm", "{}")

    @Test
    fun aNewVisitorSignsInWithAMagicLink() {
        waitForMagicLink()
        // Waiting for the link does not sign in before it is confirmed.
        assertFalse(VHXApplication.preferences.isLoggedIn)

        confirmMagicLink() // the user opens the link that the server sent
        api.waitUntil { VHXApplication.preferences.isLoggedIn && activity.findViewById<View?>(R.id.magic_link_resend_email_button) == null }
        assertEquals("sam@viewer.example", VHXApplication.preferences.userEmail)
    }

    @Test
    fun leavingTheCheckYourEmailStepStopsWaitingForTheLink() {
        waitForMagicLink()

        // Pressing back on the check-your-email step asks for confirmation; the positive button
        // leaves the step.
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        api.waitUntil { activity.findViewById<View?>(R.id.magic_link_resend_email_button) == null }
        confirmMagicLink()
        // AUTH_CODE_CHECK_INTERVAL is added to a millisecond clock, so it counts milliseconds.
        // Waiting three intervals after confirming gives any check still running time to sign in,
        // which must not happen.
        val end = System.currentTimeMillis() + 3 * AUTH_CODE_CHECK_INTERVAL
        api.waitUntil { System.currentTimeMillis() > end }
        assertFalse(VHXApplication.preferences.isLoggedIn)
    }

    @Test
    fun aTenantEmailSwitchesTheApiServerAndSignsOut() {
        // This address makes the app switch baseUrl to that tenant's server and return to the
        // start step with the sign-up button, instead of signing in.
        signInWith("qa12@tenant.example")
        api.waitUntil { VHXApplication.preferences.baseUrl == "https://api.qa12.tenant.example" && activity.findViewById<View?>(R.id.start_sign_up_button) != null }

        assertFalse(activity.isFinishing)
        assertFalse(VHXApplication.preferences.isLoggedIn)
    }

    @Test
    fun anUnknownEmailStaysOnTheSignInStep() {
        signInWith("nobody@viewer.example")
        // The server does not know this address, so a toast reports it and the e-mail field stays
        // shown.
        api.waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(activity.getString(R.string.subscription_email_not_registered_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.signin_email).isShown)
    }

    @Test
    fun aWrongPasswordIsRefusedAndCanBeResetOnTheWebsite() {
        signInWith("sam@viewer.example")
        api.waitUntil { activity.findViewById<View?>(R.id.sign_in_password_field) != null }

        type(R.id.sign_in_password_field, "wrong-password")
        click(R.id.sign_in_password_continue)
        api.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.subscription_sign_in_incorrect_password_error), ShadowToast.getTextOfLatestToast())
        assertFalse(VHXApplication.preferences.isLoggedIn)

        // the password is reset on the website, with the e-mail filled in
        val reset = Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/forgot_password?email=sam%40viewer.example"))
        // Registers a resolver for the reset intent so that starting it succeeds under
        // Robolectric.
        shadowOf(activity.packageManager).addResolveInfoForIntent(reset, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        click(R.id.sign_in_forgot_password_button)
        // Only the URI is compared, so other fields of the started intent may differ.
        assertEquals(reset.data, shadowOf(activity).nextStartedActivity.data)
    }

    /** The store's purchase screen, once the app has opened it. */
    private fun storeScreen(): Intent {
        var screen: Intent? = null
        // Records the intent inside the wait's condition; the !! below relies on the wait having
        // seen one.
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { screen = it } != null }
        return screen!!
    }

    /** Picks the monthly plan and signs up: the store's purchase screen opens. */
    private fun signUpForMonthly(email: String): Intent {
        click(R.id.start_sign_up_button)
        // The plans are loaded before this button shows, so the click waits for it.
        api.waitUntil { activity.findViewById<View?>(R.id.subscription_plans_monthly_button)?.isShown == true }
        click(R.id.subscription_plans_monthly_button)
        type(R.id.new_account_name_field, "Robin")
        type(R.id.new_account_email_field, email)
        type(R.id.new_account_password_field, "north-star")
        click(R.id.new_account_continue_button)
        return storeScreen()
    }

    private fun confirmPurchase(store: BillingServiceStandIn, screen: Intent) {
        // Always completes northern.monthly, so this fits only the monthly sign-up. Completion
        // comes before RESULT_OK so the app can find the purchase.
        store.completePurchase("northern.monthly")
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null)
    }

    @Test
    fun aNewVisitorSubscribesThroughTheStoreAndGetsAnAccount() {
        val store = playStore()
        confirmPurchase(store, signUpForMonthly("robin@viewer.example"))

        api.waitUntil { VHXApplication.preferences.isLoggedIn && activity.findViewById<View?>(R.id.new_account_retry_button) == null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the success message, then the gate closes
        assertNull(gate)
        // Reads the customer back from the server; the account must list product id 1 as
        // subscribed.
        assertTrue(api.control("customers?email=robin@viewer.example").contains("\"subscribed_product_ids\":[1]"))
        assertEquals("robin@viewer.example", VHXApplication.preferences.userEmail)
    }

    @Test
    fun aNewVisitorCreatesAFreeAccountWithoutAPlan() {
        // The billing service is bound even though no plan is bought.
        playStore()
        click(R.id.start_sign_up_button)
        api.waitUntil { activity.findViewById<View?>(R.id.subscription_plans_free_account_button)?.isShown == true }
        click(R.id.subscription_plans_free_account_button)
        type(R.id.new_account_name_field, "Ash")
        type(R.id.new_account_email_field, "ash@viewer.example")
        type(R.id.new_account_password_field, "north-star")
        click(R.id.new_account_continue_button)

        api.waitUntil { VHXApplication.preferences.isLoggedIn }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(gate)
        // An empty subscribed_product_ids list shows that no plan was attached to the free
        // account.
        assertTrue(api.control("customers?email=ash@viewer.example").contains("\"subscribed_product_ids\":[]"))
        assertEquals("ash@viewer.example", VHXApplication.preferences.userEmail)
    }

    @Test
    fun aFailedStorePurchaseCanBeRetried() {
        val store = playStore()
        // RESULT_FIRST_USER is neither OK nor CANCELED, and the app answers it with an error
        // dialog.
        shadowOf(activity).receiveResult(signUpForMonthly("kit@viewer.example"), Activity.RESULT_FIRST_USER, null) // the store reports an error

        api.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(VHXApplication.preferences.isLoggedIn)
        // The positive button retries, which opens the store's purchase screen again; storeScreen
        // captures it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        confirmPurchase(store, storeScreen())

        api.waitUntil { VHXApplication.preferences.isLoggedIn }
        assertTrue(api.control("customers?email=kit@viewer.example").contains("\"subscribed_product_ids\":[1]"))
    }

    @Test
    fun aSubscriberRestoresThePurchaseOfTheirStoreAccount() {
        val store = playStore()
        // The billing service holds no purchase yet, so this first restore fails with a toast.
        click(R.id.start_restore_button)
        api.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.subscription_restore_failed_message_error_google), ShadowToast.getTextOfLatestToast())

        // bought on another device with this store account, and linked there to Sam's account
        store.getBuyIntent(3, "tv.vhx", "northern.yearly", "subs", "earlier")
        store.completePurchase("northern.yearly")
        // Creates a server account linked to the token of that store purchase, so the second
        // restore can find it.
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
        // The dialog's positive button starts a SENDTO intent to the branded support address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:" + activity.getString(R.string.branded_support_email), email.dataString)
    }

    @Test
    fun browsingClosesTheGateForGood() {
        // Browsing removes the gate and sets isBrowsingEnabled. A newly built activity then starts
        // without the gate, as the last assertion checks.
        click(R.id.start_browse_button)
        api.waitUntil { gate == null }

        assertFalse(activity.isFinishing)
        assertTrue(VHXApplication.preferences.isBrowsingEnabled)
        // The tab bar is visible once the gate is gone.
        assertEquals(View.VISIBLE, activity.homeTabBarFragment!!.requireView().visibility)
        assertNull(Robolectric.buildActivity(HomeActivity::class.java).setup().get()
                .supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT))
    }
}

/** The Play Store's billing service, with the brand's plans on sale, bound by the app's Google store handler. */
internal fun playStore() = BillingServiceStandIn(VHXApplication.context).also {
    // Both plans are offered with type "subs"; tests complete them by these SKUs.
    it.offer("subs", "northern.monthly", "$4.99", "Monthly")
    it.offer("subs", "northern.yearly", "$49.99", "Yearly")
    // Maps the explicit bind intent, with this action and package, to this service, so the app's
    // bindService reaches it. It must run before the app binds.
    shadowOf(VHXApplication.context).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "BillingService"), it)
}
