/*
 * Keeps per-purchase access flags and purchase counts in the application preferences and fetches
 * the user's purchases from the API. getPurchasesCollection wraps those items in a collection with
 * a fixed negative id. deleteExpiredPurchases runs its preference cleanup on the IO scheduler, and
 * only once the returned Completable is subscribed.
 */
package tv.vhx.tvod

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.CollectionWithItems
import tv.vhx.api.models.purchase.Purchase

object PurchaseManager {

    const val PURCHASE_COLLECTION_FAKE_ID = -3L

    fun hasAccess(purchaseId: Long): Boolean {
        return VHXApplication.preferences.getPurchaseAccess(purchaseId)
    }

    fun getPurchasesCollection(): Single<CollectionWithItems> {
        return VimeoOTTApiClient.PurchaseApiClient.getPurchases()
                .map { items ->
                    CollectionWithItems(id = PURCHASE_COLLECTION_FAKE_ID, items = items)
                }
    }

    fun setHasAccessFor(purchase: Purchase, hasAccess: Boolean) {
        VHXApplication.preferences.setPurchaseAccess(purchase.id, hasAccess)
    }

    fun hasPurchases() = VHXApplication.preferences.hasPurchases()

    fun purchasesCount() = VHXApplication.preferences.purchasesCount()

    fun deleteExpiredPurchases(): Completable = Completable.fromAction { VHXApplication.preferences.deleteExpiredPurchases() }
            .subscribeOn(Schedulers.io())
}
