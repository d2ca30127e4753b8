// Stand-in for Google Play's in-app billing v3 service interface (an AIDL file that no served
// artifact ships): the members that GoogleSubscriptionHandler calls, and the local Binder side.
package com.android.vending.billing

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

interface IInAppBillingService : IInterface {
    fun getSkuDetails(apiVersion: Int, packageName: String, type: String, skusBundle: Bundle): Bundle

    fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String): Bundle

    fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?): Bundle

    fun consumePurchase(apiVersion: Int, packageName: String, purchaseToken: String): Int

    /** A service in this process; a remote one is not reachable without the store app. */
    abstract class Stub : Binder(), IInAppBillingService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"

            /**
             * A remote binder gives null; generated AIDL stubs wrap one in a proxy.
             */
            fun asInterface(binder: IBinder?): IInAppBillingService? =
                binder?.queryLocalInterface(DESCRIPTOR) as? IInAppBillingService
        }
    }
}
