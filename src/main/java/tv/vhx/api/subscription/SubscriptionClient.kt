package tv.vhx.api.subscription

import android.content.Context
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import tv.vhx.api.RestClient
import tv.vhx.api.models.authentication.AuthenticationResponse
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.subscription.Customer
import tv.vhx.api.models.subscription.CustomerWithOAuth
import tv.vhx.api.models.subscription.SubscriptionAuthentication
import tv.vhx.api.models.subscription.SubscriptionPurchase

/**
 * The customers API: sign-in, accounts and their subscriptions, and linking store purchases to
 * an account. Callbacks run on the main thread.
 */
class SubscriptionClient(@Suppress("UNUSED_PARAMETER") context: Context, private val productId: Long) {

    /**
     * Failed is an HTTP answer outside 2xx. NetworkError means no answer arrived at all.
     */
    sealed class RequestResult<T> {
        /**
         * value may be null when a successful answer has an empty body.
         */
        class Success<T>(val value: T?) : RequestResult<T>()
        class Failed<T>(val error: Error) : RequestResult<T>()
        class NetworkError<T> : RequestResult<T>()
    }

    /**
     * An HTTP error answer; its body can still be read as a model.
     */
    class Error(val response: Response<*>?) {
        /**
         * Lazy because an error body can be read only once. Later bodyAs calls reuse this string.
         */
        private val body: String? by lazy { response?.errorBody()?.string() }

        /**
         * Null when there is no body or it does not parse as type. Parse errors are swallowed.
         */
        fun <T> bodyAs(type: Class<T>): T? = body?.let { runCatching { RestClient.gson.fromJson(it, type) }.getOrNull() }
    }

    internal interface Service {
        @POST("authenticate")
        fun authenticate(@Body authentication: SubscriptionAuthentication): Call<AuthenticationResponse>

        /**
         * The body is left unparsed. Callers use only success or failure.
         */
        @GET("customers/account")
        fun account(@Query("email") email: String): Call<ResponseBody>

        @GET("customers")
        fun customer(@Query("email") email: String?): Call<Customer>

        /**
         * Same request as customer, as a Single: nothing is sent until it is subscribed.
         */
        @GET("customers")
        fun customerSingle(@Query("email") email: String?): Single<Customer>

        @POST("customers")
        fun purchase(@Body purchase: SubscriptionPurchase): Call<CustomerWithOAuth>

        @POST("customers/find")
        fun findByBilling(@Body purchase: SubscriptionPurchase): Call<CustomerWithOAuth>

        @POST
        fun authenticationStatus(@Url statusURI: String, @Body authentication: SubscriptionAuthentication): Call<OAuthToken>
    }

    /**
     * A getter, so the service is fetched from RestClient on each use.
     */
    private val service get() = RestClient.service(Service::class.java)

    /**
     * Every HTTP answer maps to Success or Failed. Any failure to get one maps to NetworkError.
     */
    private fun <T> Call<T>.deliver(callback: (RequestResult<T>) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) =
                callback(if (response.isSuccessful) RequestResult.Success(response.body()) else RequestResult.Failed(Error(response)))

        // The Throwable is not passed on, so callers cannot tell a timeout from a cancelled call.
        override fun onFailure(call: Call<T>, t: Throwable) = callback(RequestResult.NetworkError())
    })

    fun authenticate(authentication: SubscriptionAuthentication, callback: (RequestResult<AuthenticationResponse>) -> Unit) =
            service.authenticate(authentication).deliver(callback)

    /**
     * Succeeds when the e-mail has an account; fails with 404 when it has none.
     */
    fun checkAccountStatus(email: String, callback: (RequestResult<*>) -> Unit) = service.account(email).deliver(callback)

    fun checkSubscriptionStatus(email: String, callback: (RequestResult<Customer>) -> Unit) = service.customer(email).deliver(callback)

    fun checkSubscriptionStatus(email: String?): Single<Customer> = service.customerSingle(email)

    /**
     * Creates the account or finds it, and links the purchase's billing to it for the product.
     */
    fun purchase(purchase: SubscriptionPurchase, productId: Long = this.productId, callback: (RequestResult<CustomerWithOAuth>) -> Unit) {
        // This changes the caller's object: productURI is overwritten, e.g. "products/42" for
        // product 42.
        purchase.productURI = "products/$productId"
        service.purchase(purchase).deliver(callback)
    }

    /**
     * Signs in the account that a store purchase was linked to.
     */
    fun findCustomerByBilling(purchase: SubscriptionPurchase, callback: (RequestResult<CustomerWithOAuth>) -> Unit) =
            service.findByBilling(purchase).deliver(callback)

    /**
     * The token, once the magic link sent to the user was opened.
     */
    fun checkAuthenticationStatus(authentication: SubscriptionAuthentication, statusURI: String, callback: (RequestResult<OAuthToken>) -> Unit) =
            service.authenticationStatus(statusURI, authentication).deliver(callback)
}
