package tv.vhx.permission

import io.reactivex.android.schedulers.AndroidSchedulers
import tv.vhx.VHXApplication
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.util.Branded

/**
 * Whether the signed-in customer may watch the branded product: a subscription to it.
 */
object PermissionManager {
    /**
     * A missing customer, whether signed out or not loaded yet, counts as no permission: `== true`
     * maps the null to false.
     */
    fun hasPermission(): Boolean = VHXApplication.preferences.customer?.hasSubscriptionFor(Branded.productId) == true

    /** Refreshes the stored customer, then calls [onUpdated] once one is stored. */
    fun updatePermissionStatus(subscriptionManager: SubscriptionManager, onUpdated: () -> Unit) {
        // A failed check is swallowed, so onUpdated never runs then. Results arrive on the main
        // thread.
        subscriptionManager.isSubscriber().observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (VHXApplication.preferences.customer != null) onUpdated()
        }, {})
    }
}
