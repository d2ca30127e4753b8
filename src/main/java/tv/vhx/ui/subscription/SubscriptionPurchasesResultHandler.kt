/*
 * Forwards a subscription purchase query to callback: a completed result passes the list, a failed
 * one passes null, and any other result kind leaves callback uncalled.
 */
package tv.vhx.ui.subscription

import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.SubscriptionHandler

internal class SubscriptionPurchasesResultHandler(val callback: (List<PurchaseData>?) -> Unit) : (SubscriptionHandler.RequestResult<List<PurchaseData>>) -> Unit {
 override fun invoke(result: SubscriptionHandler.RequestResult<List<PurchaseData>>) {
 when (result) {
 is SubscriptionHandler.RequestResult.Completed -> callback(result.value)
 is SubscriptionHandler.RequestResult.Failed -> callback(null)
 else -> {} } } }
