package tv.vhx.inapp

/** Told how a store purchase started by SubscriptionHandler.buy ended. */
interface PaymentListener {
    /**
     * Called with the purchase in the shared shape used by both stores.
     */
    fun paymentSuccessful(purchaseData: PurchaseData)
    /**
     * A failure and a user cancellation are reported apart.
     */
    fun paymentFailed()
    fun paymentCanceled()
}
