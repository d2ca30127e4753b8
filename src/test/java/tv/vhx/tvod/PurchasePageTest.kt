/*
 * Drives the home activity through a collection link to a pay-per-view item's page, and checks how
 * its purchase header and dialog respond to what the billing service offers, to the server's
 * access answer and to the store's result. Each test begins with browsing enabled and a freshly
 * bound billing service, offers products with sell, and then calls openPurchasePage. That call
 * builds the activity, so it must run before top, row and dialog, which all read the activity
 * field. Store results are fed back by capturing the intent started for a result and replying to
 * it through the activity's shadow, after the purchase has been completed on the billing service.
 */
package tv.vhx.tvod

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.vending.billing.BillingServiceStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.vhx.ApiServerRule
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.collection.CollectionFragment
import tv.vhx.home.HomeActivity
import tv.vhx.inapp.PurchaseData
import tv.vhx.ui.collections.PurchaseProductDialogController
import tv.vhx.ui.collections.PurchaseProductDialogFragment
import tv.vhx.ui.subscription.playStore
import tv.vhx.ui.subscription.utils.LineEditText
import tv.vhx.video.VideoDetailFragment

/** A pay-per-view purchase's page, reached from the Documentaries grid that a link opens. */
@RunWith(RobolectricTestRunner::class)
class PurchasePageTest {

    /**
     * JUnit applies this rule around every test in the class; the tests poll it with waitUntil and
     * drive the server with signIn and control.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Assigned only by openPurchasePage; because it is lateinit, reading it before that call
     * throws.
     */
    private lateinit var activity: HomeActivity
    /**
     * Assigned in browse; sell and completePurchase act on the same object that playStore binds
     * for the app.
     */
    private lateinit var store: BillingServiceStandIn

    @Before
    fun browse() {
        // Set before any activity is built, so the home content is not covered by the subscription
        // gate and the link can open the collection directly.
        VHXApplication.preferences.isBrowsingEnabled = true
        // Bound before the activity exists, so the app's store handler reaches this service when
        // it binds.
        store = playStore()
    }

    private fun sell(vararg skus: String) = skus.forEach {
        // A SKU ending in "buy" is priced $9.99 and any other SKU $3.99, with the SKU itself as
        // the title. So sell("winter.road.buy", "winter.road.rent") offers a $9.99 purchase and a
        // $3.99 rental.
        store.offer("inapp", it, if (it.endsWith("buy")) "$9.99" else "$3.99", it)
    }

    /**
     * The fragment now in the home content container; null until the activity has placed one.
     */
    private fun top() = activity.supportFragmentManager.findFragmentById(R.id.home_content)

    private fun click(view: View) {
        view.performClick()
        // Runs the work the click posted on the main looper, so the next check sees the screen
        // that results.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the row whose item_title equals name in the top collection's list. It also requires
     * that collection to have started its postponed transition. Only attached children are
     * searched, so the row must be laid out on screen.
     */
    private fun row(name: String): View {
        var found: View? = null
        api.waitUntil {
            val screen = top() as? CollectionFragment
            // The safe calls let the condition run while the fragment, its view or its list does
            // not exist yet; it simply stays false.
            val list = screen?.view?.findViewById<RecyclerView>(R.id.collection_items_view)
            found = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { it.findViewById<TextView?>(R.id.item_title)?.text == name } }
            found != null && screen!!.hasStartedPostponedTransition
        }
        // Relies on the wait having ended with a match; if found is still null, this throws.
        return found!!
    }

    /** Opens the purchase page from the grid; its header's button once it shows. */
    private fun openPurchasePage(): TextView {
        // Builds the activity from a view intent for collection 30, as an opened link would, and
        // takes it through setup to the resumed state.
        activity = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/collections/30"))).setup().get()
        // Opens the product's own page; tests later find its video row there, titled without the
        // suffix.
        click(row("Winter Road (TVOD)"))
        api.waitUntil { (top() as? CollectionFragment)?.view?.findViewById<View>(R.id.purchase_button)?.isShown == true }
        // Reads the button from whichever fragment is now on top, which the wait just showed to be
        // the product's page.
        return top()!!.requireView().findViewById(R.id.purchase_button)
    }

    /**
     * Throws on the cast if no fragment carries the controller's TAG, so call it only after the
     * purchase button has been clicked.
     */
    private fun dialog() = (top() as CollectionFragment).childFragmentManager.findFragmentByTag(PurchaseProductDialogController.TAG) as DialogFragment

    @Test
    fun aVisitorWhoBuysSignsUpFirstAndThenBuys() {
        sell("winter.road.buy", "winter.road.rent")
        val button = openPurchasePage()
        // With both a purchase and a rental on sale, the header shows the combined buy-or-rent
        // label.
        assertEquals(activity.getString(R.string.product_buy_or_rent_text), button.text)
        click(button)
        click(dialog().requireView().findViewById(R.id.buyButton))
        api.waitUntil { activity.findViewById<View?>(R.id.new_account_email_field)?.isShown == true }

        activity.findViewById<LineEditText>(R.id.new_account_name_field).editText!!.setText("Noor")
        activity.findViewById<LineEditText>(R.id.new_account_email_field).editText!!.setText("noor@viewer.example")
        activity.findViewById<LineEditText>(R.id.new_account_password_field).editText!!.setText("tundra-3")
        click(activity.findViewById(R.id.new_account_continue_button))
        var screen: Intent? = null
        // Captures the intent the app started for a result, inside the wait's condition through
        // also, so the store's answer can later be delivered to it.
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { screen = it } != null }
        // The purchase is completed before RESULT_OK is delivered, so the app finds a purchase
        // when it handles the result.
        store.completePurchase("winter.road.buy")
        shadowOf(activity).receiveResult(screen!!, Activity.RESULT_OK, null)

        // access(40) asks the server on every poll, so this waits until the purchase is registered
        // there and not only locally.
        api.waitUntil { VHXApplication.preferences.isLoggedIn && VimeoOTTApiClient.PurchaseApiClient.access(40).blockingGet().hasAccess == true }
        assertEquals("noor@viewer.example", VHXApplication.preferences.userEmail)
    }

    @Test
    fun aSubscriberBuysThroughTheStoreAndCanStartWatching() {
        api.signIn("sam@viewer.example", "aurora-1")
        sell("winter.road.buy", "winter.road.rent")
        val button = openPurchasePage()
        click(button)
        click(dialog().requireView().findViewById(R.id.buyButton))
        var screen: Intent? = null
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { screen = it } != null }
        store.completePurchase("winter.road.buy")
        shadowOf(activity).receiveResult(screen!!, Activity.RESULT_OK, null)

        api.waitUntil { VimeoOTTApiClient.PurchaseApiClient.access(40).blockingGet().hasAccess == true }
        val watch = { (top() as? CollectionFragment)?.view?.findViewById<View>(R.id.watch_button) }
        // The click waits for two things: no fragment under the subscription tag, and a shown
        // watch button.
        api.waitUntil { activity.supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT) == null && watch()?.isShown == true }
        click(watch()!!)
        // Passes once the top screen is a VideoDetailFragment for video 104 and its player wrapper
        // is shown.
        api.waitUntil { (top() as? VideoDetailFragment)?.video?.id == 104L && activity.findViewById<View?>(R.id.video_wrapper)?.isShown == true }
    }

    @Test
    fun aPaidVideoWithoutAccessOpensThePurchaseDialog() {
        sell("winter.road.buy", "winter.road.rent")
        openPurchasePage()
        click(row("Winter Road"))
        api.waitUntil { (top() as? VideoDetailFragment)?.view?.findViewById<View>(R.id.video_purchase_button)?.isShown == true }
        click(top()!!.requireView().findViewById(R.id.video_purchase_button))
        // Without access, the video's purchase button returns to the product page with the
        // purchase dialog registered under the controller's TAG.
        api.waitUntil { top() is CollectionFragment && (top() as CollectionFragment).childFragmentManager.findFragmentByTag(PurchaseProductDialogController.TAG) != null }
    }

    @Test
    fun playingAPaidVideoWithoutAccessOpensThePurchaseDialog() {
        // Only the purchase SKU is offered; pressing play on a video without access still leads to
        // the dialog.
        sell("winter.road.buy")
        openPurchasePage()
        click(row("Winter Road"))
        api.waitUntil { (top() as? VideoDetailFragment)?.view?.findViewById<View>(R.id.video_play_button)?.isShown == true }
        click(top()!!.requireView().findViewById(R.id.video_play_button))
        api.waitUntil { top() is CollectionFragment && (top() as CollectionFragment).childFragmentManager.findFragmentByTag(PurchaseProductDialogController.TAG) != null }
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun onATabletThePurchaseDialogIsACenteredDialog() {
        sell("winter.road.buy", "winter.road.rent")
        click(openPurchasePage())
        assertTrue(dialog() is PurchaseProductDialogFragment)
        assertTrue(dialog().requireView().findViewById<View>(R.id.rentButton).isShown)
    }

    @Test
    fun aCanceledStorePurchaseGrantsNothing() {
        api.signIn("sam@viewer.example", "aurora-1")
        sell("winter.road.buy")
        val button = openPurchasePage()
        // The header's label is kept so it can be compared after the cancel; it must stay the
        // same.
        val offer = button.text
        click(button)
        click(dialog().requireView().findViewById(R.id.buyButton))
        var screen: Intent? = null
        api.waitUntil { shadowOf(activity).nextStartedActivityForResult?.intent?.also { screen = it } != null }
        shadowOf(activity).receiveResult(screen!!, Activity.RESULT_CANCELED, null)
        // Runs the work queued by the canceled result before the page is inspected.
        shadowOf(Looper.getMainLooper()).idle()

        val page = top()!!.requireView()
        assertTrue(page.findViewById<View>(R.id.purchase_button).isShown)
        assertEquals(offer, page.findViewById<TextView>(R.id.purchase_button).text)
        assertFalse(page.findViewById<View>(R.id.watch_button).isShown)
        assertNull(activity.supportFragmentManager.findFragmentByTag(HomeActivity.SUBSCRIPTION_FRAGMENT))
    }

    @Test
    fun aStorePurchaseThatWaitsForItsAccountResumesItsRegistration() {
        api.signIn("sam@viewer.example", "aurora-1")
        sell("winter.road.rent")
        // rented in the store, then the app closed before the rental reached the server
        store.getBuyIntent(3, "tv.vhx", "winter.road.rent", "inapp", "payload")
        store.completePurchase("winter.road.rent")
        // Both pending values are set before openPurchasePage builds the activity, so the page
        // reads them when it loads.
        VHXApplication.preferences.pendingSubscriptionPurchaseData =
                PurchaseData(packageName = "tv.vhx", productId = "winter.road.rent", purchaseToken = "token-winter.road.rent-0", amazonUserId = null, amazonMarketPlace = null)
        VHXApplication.preferences.pendingProductId = 40

        val button = openPurchasePage()
        assertEquals(activity.getString(R.string.subscription_resume_registration_button), button.text)
        click(button)
        api.waitUntil { VimeoOTTApiClient.PurchaseApiClient.access(40).blockingGet().hasAccess == true }
    }

    @Test
    fun theHeaderOffersWhatTheStoreSellsAndRetriesWhenAccessCannotBeLoaded() {
        sell("winter.road.rent")
        // Marks the access endpoint for product 40 as down, so the first load fails and the header
        // shows the error label.
        api.control("stub/outages", """{"path": "purchases/40/access"}""")
        val button = openPurchasePage()
        assertEquals(activity.getString(R.string.product_load_error_button), button.text)

        // Brings the endpoint back; the next click retries the access load, and the header then
        // offers the rental at the $3.99 set by sell.
        api.control("stub/outages", """{"path": "purchases/40/access", "down": false}""")
        click(button)
        api.waitUntil { button.isShown && button.text == activity.getString(R.string.product_rent_text, "$3.99") }
        click(button)
        val rent = dialog().requireView()
        // Only a rental is on sale, so the dialog hides its buy button.
        assertFalse(rent.findViewById<View>(R.id.buyButton).isShown)
        assertEquals(activity.getString(R.string.product_rent_disclaimer_text, 2), rent.findViewById<TextView>(R.id.rentalDisclaimerTextView).text)
    }

    @Test
    fun nothingOnSaleSaysThePurchaseIsUnavailable() {
        // With nothing offered, the header shows the TV buy-or-rent label. Clicking it opens an
        // alert that says the purchase is unavailable, not the purchase dialog.
        val button = openPurchasePage()
        assertEquals(activity.getString(R.string.product_buy_or_rent_text_tv), button.text)
        click(button)
        assertEquals(activity.getString(R.string.product_purchase_unavailable_text),
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
