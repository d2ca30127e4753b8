/*
 * Turns an in-app purchase query result into a nullable list: a completed result passes its value,
 * and any other result passes null.
 */
package tv.vhx.ui.subscription

import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.SubscriptionHandler

internal class InAppPurchasesResultHandler(val callback: (List<PurchaseData>?) -> Unit) : (SubscriptionHandler.RequestResult<List<PurchaseData>>) -> Unit {
 override fun invoke(result: SubscriptionHandler.RequestResult<List<PurchaseData>>) { if (result is SubscriptionHandler.RequestResult.Completed) callback(result.value) else callback(null) } }
