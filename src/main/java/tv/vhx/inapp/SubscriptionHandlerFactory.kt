package tv.vhx.inapp

import androidx.fragment.app.FragmentActivity
import com.amazon.device.iap.PurchasingService
import tv.vhx.VHXApplication

/**
 * The store handler of a host activity: Amazon's when Amazon's Appstore installed the app,
 * Google's otherwise.
 */
fun newSubscriptionHandler(activity: FragmentActivity): SubscriptionHandler =
        if (VHXApplication.wasInstalledFromAmazon) {
            // Registered with the application context, not the activity, before the handler is
            // created.
            PurchasingService.registerListener(activity.applicationContext, AmazonSubscriptionHandler.amazonPurchasingListener)
            AmazonSubscriptionHandler(activity)
        } else {
            GoogleSubscriptionHandler(activity)
        }
