/*
 * Sits between the subscription UI, the HTTP layer (SubscriptionClient) and the store billing
 * layer (SubscriptionHandler). It turns each client answer into a small result enum wrapped in
 * Result, writes user, token and pending-purchase state to VHXApplication.preferences, and sends
 * analytics events. A purchase starts in the store through buy, then comes back as PurchaseData.
 * purchase() turns that into Google or Amazon billing JSON, sends it to the server, saves the
 * returned credentials through parsePurchaseResponse and then acknowledges the purchase with the
 * handler. A magic-link login is followed by startCheckingAuthenticationStatus, which keeps at
 * most one AuthenticationStatusThread; destroy cancels it and releases the handler.
 */
package tv.vhx.api.subscription

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner

import io.reactivex.Single

import retrofit2.HttpException

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.models.JSONModel
import tv.vhx.api.models.authentication.AuthenticationResponse
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.subscription.AmazonInAppBilling
import tv.vhx.api.models.subscription.AmazonSubscriptionBilling
import tv.vhx.api.models.subscription.CustomerWithOAuth
import tv.vhx.api.models.subscription.GoogleInAppBilling
import tv.vhx.api.models.subscription.GoogleSubscriptionBilling
import tv.vhx.api.models.subscription.SubscriptionAuthentication
import tv.vhx.api.models.subscription.SubscriptionPurchase
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.extension.debugLog
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription
import tv.vhx.inapp.SubscriptionHandler
import tv.vhx.tv.home.TvFullScreenDialog
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.ui.subscription.SubscriptionStep
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.util.Branded
import tv.vhx.util.Device

/**
 * One manager owns one SubscriptionClient and delegates store work to the given handler; state
 * shared with other screens lives in preferences, not in fields.
 */
class SubscriptionManager(context: Context, private val subscriptionHandler: SubscriptionHandler) {
    /**
     * Completed carries a server answer, including HTTP error codes mapped to an enum value;
     * NetworkError is used when no usable answer was classified.
     */
    sealed class Result<T> {
        class Completed<T>(val value: T) : Result<T>()
        class NetworkError<T> : Result<T>()
    }

    enum class AuthenticationResult { SUCCESS, MAGIC_LINK, UNAUTHORIZED, FAILED }
    enum class PurchaseResult { SUCCESS, PAYMENT_REQUIRED, NOT_FOUND, UNKNOWN_ERROR }
    /**
     * UNKNOWN is what hasAccount reports for an existing account whose subscription was not
     * checked; NONE means the server answered 404.
     */
    enum class SubscriptionStatusResult { ACTIVE, NEED_RENEW, UNKNOWN, NONE }

    /**
     * The client is bound to the branded product id for the whole lifetime of the manager.
     */
    private val client = SubscriptionClient(context, Branded.productId)
    /**
     * Holds the single running status checker, so a new check can cancel the old one before
     * replacing it.
     */
    private var authenticationStatusThread: AuthenticationStatusThread? = null

    /**
     * Nullable because the handler's target activity reference may no longer hold an activity.
     */
    val context get() = subscriptionHandler.targetActivityRef.get() as Context?

    val lifecycleOwner
        get() = subscriptionHandler.lifecycleOwner

    /**
     * Authenticates email and password, and saves the results (or errors) to SharedPreferences.
     */
    fun authenticate(subscriptionUser: SubscriptionUser, callback: (Result<AuthenticationResult>) -> Unit) {
        // HTTP errors are sorted first; only a non-null body goes on to the shared handling below,
        // which saves user details and picks the final result.
        client.authenticate(subscriptionAuthenticationFromUser(subscriptionUser)) { response ->

            // Analyze response
            val body: AuthenticationResponse? = when (response) {
                is SubscriptionClient.RequestResult.Success -> {
                    response.value
                }
                is SubscriptionClient.RequestResult.Failed -> {
                    // A 405 still carries an AuthenticationResponse body, which is parsed and
                    // handled like a success. pendingUserId is overwritten with its user id, or
                    // set to null when the body cannot be read.
                    when (response.error.response?.code()) {
                        405 -> {
                            val body = response.error.bodyAs(AuthenticationResponse::class.java)
                            VHXApplication.preferences.pendingUserId = body?.user?.id
                            if (body == null) callback(Result.Completed(AuthenticationResult.FAILED))
                            body
                        }
                        401 -> {
                            callback(Result.Completed(AuthenticationResult.UNAUTHORIZED))
                            null
                        }
                        else -> {
                            callback(Result.Completed(AuthenticationResult.FAILED))
                            null
                        }
                    }
                }
                else -> {
                    // Any other result kind, such as a network failure, ends here without touching
                    // preferences.
                    callback(Result.NetworkError())
                    null
                }
            }

            body?.let {
                // Shared preferences
                VHXApplication.preferences.userDetails = body.user
                VHXApplication.preferences.userEmail = subscriptionUser.email

                // Results
                val result = when (val result = body.result) {
                    is AuthenticationResponse.Result.MagicLink -> {
                        // Drops the first character of the status URL, so "/status/abc" is stored
                        // as "status/abc".
                        VHXApplication.preferences.statusUrl = result.statusUrl.substring(1)
                        AuthenticationResult.MAGIC_LINK
                    }
                    is AuthenticationResponse.Result.Authenticated -> {
                        // Saving the token and user id is what completes the login, and the
                        // AUTHENTICATION event is sent only on this branch.
                        VHXApplication.preferences.privateOAuthToken = result.oAuthToken
                        VHXApplication.preferences.userId = body.user.id

                        AnalyticsClient.sendEvent(PlatformEventType.AUTHENTICATION)

                        AuthenticationResult.SUCCESS
                    }
                    else -> {
                        // User details and email were already saved above, even though this result
                        // is a failure.
                        AuthenticationResult.FAILED
                    }
                }

                callback(Result.Completed(result))
            }
        }
    }

    /**
     * Checks if email is registered as a customer: [SubscriptionStatusResult.UNKNOWN] if it is,
     * [SubscriptionStatusResult.NONE] if it isn't.
     */
    fun hasAccount(email: String, callback: (Result<SubscriptionStatusResult>) -> Unit) {
        // Any successful lookup means the email belongs to a customer. Only a 404 gives NONE;
        // every other HTTP code is reported as a network error.
        client.checkAccountStatus(email) {
            when (it) {
                is SubscriptionClient.RequestResult.Success -> callback(Result.Completed(SubscriptionStatusResult.UNKNOWN))
                is SubscriptionClient.RequestResult.Failed -> when (it.error.response?.code()) {
                    404 -> callback(Result.Completed(SubscriptionStatusResult.NONE))
                    else -> callback(Result.NetworkError())
                }
                is SubscriptionClient.RequestResult.NetworkError -> callback(Result.NetworkError())
            }
        }
    }

    /**
     * Checks if email has an active subscription.
     */
    fun isSubscriber(email: String, callback: (Result<SubscriptionStatusResult>) -> Unit) {
        client.checkSubscriptionStatus(email) {
            when (it) {
                is SubscriptionClient.RequestResult.Success -> {
                    // A null customer counts as no subscription, giving NEED_RENEW. The customer
                    // is saved to preferences either way, so null clears it.
                    val hasSubscription = it.value?.hasSubscriptionFor(Branded.productId) ?: false

                    val result = if (hasSubscription) {
                        SubscriptionStatusResult.ACTIVE
                    } else {
                        SubscriptionStatusResult.NEED_RENEW
                    }

                    VHXApplication.preferences.customer = it.value

                    callback(Result.Completed(result))
                }
                is SubscriptionClient.RequestResult.Failed -> when (it.error.response?.code()) {
                    404 -> callback(Result.Completed(SubscriptionStatusResult.NONE))
                    else -> callback(Result.NetworkError())
                }
                is SubscriptionClient.RequestResult.NetworkError -> callback(Result.NetworkError())
            }
        }
    }

    /**
     * Reactive variant using the stored email. A 404 becomes NONE; any other error is rethrown
     * from onErrorReturn, so the Single fails with it.
     */
    fun isSubscriber(): Single<SubscriptionStatusResult> {
        return client.checkSubscriptionStatus(VHXApplication.preferences.userEmail).map {
            VHXApplication.preferences.customer = it

            val hasSubscription = it.hasSubscriptionFor(Branded.productId)
            if (hasSubscription) {
                SubscriptionStatusResult.ACTIVE
            } else {
                SubscriptionStatusResult.NEED_RENEW
            }
        }.onErrorReturn {
            if (it is HttpException && it.code() == 404) {
                SubscriptionStatusResult.NONE
            } else {
                throw(it)
            }
        }
    }

    /**
     * The purchase body is built before anything else, from the user and the store-specific
     * billing JSON.
     */
    fun purchase(subscriptionUser: SubscriptionUser, purchaseData: PurchaseData, productId: Long, callback: (Result<PurchaseResult>) -> Unit) {
        val subscriptionPurchase = SubscriptionPurchase.forPurchasing(subscriptionUser, purchaseData.toBillingJson())

        // Keep purchase data pending until the request completes
        VHXApplication.preferences.pendingSubscriptionPurchaseData = purchaseData
        // These pending values are cleared only inside the client callback. If that callback never
        // runs, or the test override returns early, they stay in preferences.
        VHXApplication.preferences.pendingSubscriptionUser = subscriptionUser
        VHXApplication.preferences.pendingProductId = productId

        // Test override: respond with the stored result instead of purchasing
        VHXApplication.preferences.failSubscription?.takeIf { it.isNotEmpty() }?.let { testResult ->
            val result = PurchaseResult.values().firstOrNull {
                // The stored test value is matched against the enum names ignoring case:
                // "payment_required" gives PAYMENT_REQUIRED, while an unmatched value such as
                // "timeout" gives NetworkError. No request is sent in either case.
                it.name.equals(testResult, ignoreCase = true)
            }

            val completedResult: Result<PurchaseResult> = if (result != null) {
                Result.Completed(result)
            } else {
                Result.NetworkError()
            }

            debugLog("Failure result: ${completedResult.javaClass.simpleName}($result)")

            callback(completedResult)
            return
        }

        // Read before the request, so it reflects the state before parsePurchaseResponse writes
        // the new token and user details.
        val loggedIn = VHXApplication.preferences.isLoggedIn

        client.purchase(subscriptionPurchase, productId) { response ->
            // Always clear pending purchases afterwards
            VHXApplication.preferences.pendingSubscriptionPurchaseData = null
            VHXApplication.preferences.pendingSubscriptionUser = null
            VHXApplication.preferences.pendingProductId = null

            // The caller is told the result before analytics run and before the purchase is
            // acknowledged.
            val result = parsePurchaseResponse(response)
            callback(result)

            if (response is SubscriptionClient.RequestResult.Success) {
                if (!loggedIn) {
                    AnalyticsClient.sendEvent(PlatformEventType.ACCOUNT_CREATED, productId = productId)
                    AnalyticsClient.sendEvent(PlatformEventType.AUTHENTICATION, productId = productId)
                }

                // The store purchase is acknowledged only after the server accepted it; failures
                // leave it unacknowledged.
                subscriptionHandler.acknowledgePurchase(purchaseData)
            }
        }
    }

    fun createFreeAccount(subscriptionUser: SubscriptionUser, callback: (Result<PurchaseResult>) -> Unit) {
        client.purchase(SubscriptionPurchase.forFreeAccount(subscriptionUser)) { response ->
            val loggedIn = VHXApplication.preferences.isLoggedIn

            val result = parsePurchaseResponse(response)
            callback(result)

            if (response is SubscriptionClient.RequestResult.Success) {
                AnalyticsClient.sendEvent(PlatformEventType.REGISTRATION_COMPLETED)

                // A user who wasn't logged in is also logged in by registering
                if (!loggedIn) {
                    AnalyticsClient.sendEvent(PlatformEventType.ACCOUNT_CREATED)
                    AnalyticsClient.sendEvent(PlatformEventType.AUTHENTICATION)
                }
            }
        }
    }

    fun restore(purchaseData: PurchaseData, callback: (Result<PurchaseResult>) -> Unit) {
        // Looks up the customer that owns this billing receipt. On success its credentials are
        // saved through parsePurchaseResponse, and a 404 gives NOT_FOUND.
        client.findCustomerByBilling(SubscriptionPurchase.forRestoring(purchaseData.toBillingJson())) { response ->
            callback(parsePurchaseResponse(response))

            if (response is SubscriptionClient.RequestResult.Success) {
                AnalyticsClient.sendEvent(PlatformEventType.AUTHENTICATION)
            }
        }
    }

    fun getPurchaseEmail(purchaseData: PurchaseData, callback: (String?) -> Unit) {
        client.findCustomerByBilling(SubscriptionPurchase.forRestoring(purchaseData.toBillingJson())) {
            // Only a successful lookup yields an email; any failure, or a customer without one,
            // yields null.
            callback(if (it is SubscriptionClient.RequestResult.Success) it.value?.email else null)
        }
    }

    fun checkAuthenticationStatus(subscriptionUser: SubscriptionUser, statusURI: String, callback: (SubscriptionClient.RequestResult<OAuthToken>) -> Unit) {
        // Uses the same credentials and OAuth client values as authenticate.
        client.checkAuthenticationStatus(subscriptionAuthenticationFromUser(subscriptionUser), statusURI, callback)
    }

    fun buy(subscriptionId: String?, inAppId: String?, paymentListener: PaymentListener) {
        subscriptionHandler.buy(subscriptionId, inAppId, paymentListener)
    }

    fun requestInApps(inAppIds: List<String>) {
        subscriptionHandler.requestInApps(inAppIds)
    }

    fun observeSubscriptionOnce(lifecycleOwner: LifecycleOwner, callback: (List<Subscription>?) -> Unit) {
        // Cached purchases are cleared first, and the one-shot observer is registered before
        // requestPurchases, so it receives the answer to that request. Any result other than
        // Completed is passed on as null.
        subscriptionHandler.clearPurchases()

        SubscriptionHandler.observeSubscriptionsOnce(lifecycleOwner) {
            when(it) {
                is SubscriptionHandler.RequestResult.Completed -> {
                    callback(it.value)
                }
                else -> {
                    callback(null)
                }
            }
        }

        subscriptionHandler.requestPurchases()
    }

    /**
     * Each non-null field of the returned customer overwrites its stored value; missing fields
     * keep what was stored before. On failure 402 gives PAYMENT_REQUIRED, 404 gives NOT_FOUND, and
     * any other code, such as 500, gives UNKNOWN_ERROR.
     */
    private fun parsePurchaseResponse(requestResult: SubscriptionClient.RequestResult<CustomerWithOAuth>): Result<PurchaseResult> = when (requestResult) {
        is SubscriptionClient.RequestResult.Success -> {
            val value = requestResult.value

            value?.oAuthToken?.let {
                VHXApplication.preferences.privateOAuthToken = it
            }

            value?.name?.let {
                VHXApplication.preferences.userName = it
            }

            value?.email?.let {
                VHXApplication.preferences.userEmail = it
            }

            value?.id?.let {
                VHXApplication.preferences.userId = it.toString()
            }

            Result.Completed(PurchaseResult.SUCCESS)
        }
        is SubscriptionClient.RequestResult.Failed -> {
            val result = when (requestResult.error.response?.code()) {
                404 -> PurchaseResult.NOT_FOUND
                402 -> PurchaseResult.PAYMENT_REQUIRED
                else -> PurchaseResult.UNKNOWN_ERROR
            }

            Result.Completed(result)
        }
        else -> {
            Result.NetworkError()
        }
    }

    /**
     * Combines the user's email and password with the branded OAuth client id and secret.
     */
    private fun subscriptionAuthenticationFromUser(subscriptionUser: SubscriptionUser) = SubscriptionAuthentication(
        subscriptionUser.email,
        subscriptionUser.password,
        Branded.oauthClientId,
        Branded.oauthClientSecret
    )

    /**
     * Two choices give four shapes: subscription or in-app, each for Google Play or Amazon.
     */
    private fun PurchaseData.toBillingJson(): JSONModel = if (isSubscription) {
        toSubscriptionBillingJson()
    } else {
        toInAppBillingJson()
    }

    /**
     * The install source decides the format. The Amazon shape sends the purchase token as
     * receiptId together with the Amazon user id and marketplace.
     */
    private fun PurchaseData.toSubscriptionBillingJson(): JSONModel = if (!VHXApplication.wasInstalledFromAmazon) {
        GoogleSubscriptionBilling(
            packageName = packageName,
            productId = productId,
            token = purchaseToken
        )
    } else {
        AmazonSubscriptionBilling(
            userId = amazonUserId,
            marketplace = amazonMarketPlace,
            receiptId = purchaseToken
        )
    }

    /**
     * Same store choice as above, but builds the in-app billing types.
     */
    private fun PurchaseData.toInAppBillingJson(): JSONModel = if (!VHXApplication.wasInstalledFromAmazon) {
        GoogleInAppBilling(
            packageName = packageName,
            productId = productId,
            token = purchaseToken
        )
    } else {
        AmazonInAppBilling(
            userId = amazonUserId,
            marketplace = amazonMarketPlace,
            receiptId = purchaseToken
        )
    }

    /**
     * Starts a thread that checks the authentication status at [statusURI],
     * cancelling the running one first if there is one.
     */
    fun startCheckingAuthenticationStatus(subscriptionUser: SubscriptionUser, statusURI: String, callback: (Boolean) -> Unit) {
        // When a checker is already running, the replacement is created and started only inside
        // the callback given to cancel. When none exists, a new one starts at once.
        authenticationStatusThread?.let {
            it.cancel {
                authenticationStatusThread = AuthenticationStatusThread(this, subscriptionUser, statusURI) { success ->
                    callback(success)
                }.apply {
                    start()
                }
            }
        } ?: run {
            authenticationStatusThread = AuthenticationStatusThread(this, subscriptionUser, statusURI) { success ->
                callback(success)
            }.apply {
                start()
            }
        }
    }

    fun stopCheckingAuthentication() {
        // The field keeps the cancelled thread, so a later start call cancels it again before
        // creating a new one.
        authenticationStatusThread?.cancel {}
    }

    fun destroy() {
        authenticationStatusThread?.cancel {}
        // Both the status checker and the billing handler are shut down; the manager should not be
        // used afterwards.
        subscriptionHandler.onDestroy()
    }

    fun setCurrentSubscriptionStep(value: SubscriptionStep<out AbstractStepView>) {
        // The step is stored in serialized form so the flow can be restored later through
        // getCurrentSubscriptionStep.
        VHXApplication.preferences.subscriptionStep = value.serialize()
    }

    @Suppress("UNCHECKED_CAST")
    fun getCurrentSubscriptionStep(): SubscriptionStep<AbstractStepView> {
        // Falls back to Start when nothing is stored or the stored step cannot be parsed; the cast
        // widens the step type for callers.
        return (SubscriptionStep.SerializedStep.fromJson(VHXApplication.preferences.subscriptionStep)?.parseStep(this)
            ?: SubscriptionStep.Start(this)) as SubscriptionStep<AbstractStepView>
    }

    companion object {
        /**
         * On TV the dialog is shown only when the context is a TvHomeActivity; for any other
         * context nothing appears and onDismissListener is never called. Other devices get an
         * AlertDialog whose OK button just dismisses it.
         */
        fun showSubscriptionExpiredMessage(context: Context, onDismissListener: (DialogInterface) -> Unit = {}) {
            when (Device.type) {
                Device.Type.TV -> {
                    (context as? TvHomeActivity)?.also {
                        TvFullScreenDialog()
                            .setTitle(R.string.general_renew_message_tv_text)
                            .setupCancelButton(R.string.general_ok_button)
                            .setOnDismissListener(onDismissListener)
                            .show(it.supportFragmentManager)
                    }
                }
                else -> {
                    AlertDialog.Builder(context, R.style.ThemedDialog)
                        .setMessage(R.string.general_renew_message_text_sign_in_only)
                        .setPositiveButton(R.string.general_ok_button, null)
                        .setOnDismissListener(onDismissListener)
                        .show()
                }
            }
        }
    }
}
