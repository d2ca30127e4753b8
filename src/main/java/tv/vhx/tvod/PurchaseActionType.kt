/*
 * Defines the closed set of purchase-screen events sent to a listener, some carrying a tapped view
 * and item list, in-app subscriptions or a trailer id.
 */
package tv.vhx.tvod

import android.view.View
import tv.vhx.api.models.item.Item
import tv.vhx.inapp.Subscription

sealed class PurchaseActionType {

    class SelectedItem(val view: View?, val position: Int, val elements: List<Item>): PurchaseActionType() {
        /**
         * Null when position falls outside elements, for example index -1 or any index into an
         * empty list.
         */
        val item: Item? get() = elements.getOrNull(position)
    }

    class Purchase(val buyInApp: Subscription?, val rentInApp: Subscription?): PurchaseActionType()

    class WatchTrailer(val trailerId: Long): PurchaseActionType()

    object StartWatching: PurchaseActionType()

    object ResumeRegistration: PurchaseActionType()

    object NetworkError: PurchaseActionType()

    object PermissionRequired: PurchaseActionType()
}
