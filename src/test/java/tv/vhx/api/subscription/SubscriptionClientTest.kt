/*
 * Drives SubscriptionClient's callback calls against the local API server through await. It checks
 * how answers map to RequestResult: Success, Failed with an HTTP code, or NetworkError when the
 * server is stopped. One test walks a new account from an unknown status through a free sign-up, a
 * store subscription and a restore by billing, and ends with a refused password.
 */
package tv.vhx.api.subscription

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.vhx.ApiServerRule
import tv.vhx.api.models.subscription.GoogleInAppBilling
import tv.vhx.api.models.subscription.GoogleSubscriptionBilling
import tv.vhx.api.models.subscription.SubscriptionPurchase
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionClient.RequestResult

@RunWith(RobolectricTestRunner::class)
class SubscriptionClientTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Built lazily so that it is made during the test, after the rule has started the server and
     * reset the REST client.
     */
    private val client by lazy { SubscriptionClient(RuntimeEnvironment.getApplication(), 1) }

    /**
     * Gives the HTTP status of a Failed result. The cast throws for any other kind of result, and
     * the code is null when the error has no response.
     */
    private fun code(result: RequestResult<*>) = (result as RequestResult.Failed).error.response?.code()

    @Test
    fun aNetworkThatIsDownIsANetworkError() {
        // With the server stopped, the connection itself fails, and the client reports
        // NetworkError instead of Failed.
        api.server.stop()
        assertTrue(api.await<RequestResult<*>> { client.checkAccountStatus("sam@viewer.example", it) } is RequestResult.NetworkError)
    }

    @Test
    fun signUpThenStorePurchasesMakeTheSubscriptionAndAccess() {
        val user = SubscriptionUser("Kim", "kim@viewer.example", "sunrise-9")
        // The e-mail is unknown before sign-up, so the status check gives 404.
        assertEquals(404, code(api.await { client.checkAccountStatus(user.email, it) }))
        // a paid sign-up without a store purchase needs payment
        assertEquals(402, code(api.await<RequestResult<*>> { client.purchase(SubscriptionPurchase(email = user.email, password = user.password), callback = it) }))

        // forFreeAccount creates the account without payment, after which the account status check
        // succeeds.
        val created = api.await<RequestResult<*>> { client.purchase(SubscriptionPurchase.forFreeAccount(user), callback = it) }
        assertTrue(created is RequestResult.Success)
        assertTrue(api.await<RequestResult<*>> { client.checkAccountStatus(user.email, it) } is RequestResult.Success)
        val free = api.await<RequestResult<*>> { client.checkSubscriptionStatus(user.email, it) } as RequestResult.Success
        // The free account has no subscription for 1, the same number the client was built with.
        assertFalse((free.value as tv.vhx.api.models.subscription.Customer).hasSubscriptionFor(1))

        val billing = GoogleSubscriptionBilling("tv.vhx", "northern.monthly", "token-1")
        assertTrue(api.await<RequestResult<*>> { client.purchase(SubscriptionPurchase.forPurchasing(user, billing), callback = it) } is RequestResult.Success)
        // The blocking form of checkSubscriptionStatus reports the new subscription right after
        // the store purchase.
        assertTrue(client.checkSubscriptionStatus(user.email).blockingGet().hasSubscriptionFor(1))

        // Restoring finds the customer from the store billing alone, and an unknown purchase token
        // gives 404.
        val restored = api.await<RequestResult<*>> { client.findCustomerByBilling(SubscriptionPurchase.forRestoring(billing), it) }
        assertEquals("kim@viewer.example", ((restored as RequestResult.Success).value as tv.vhx.api.models.subscription.CustomerWithOAuth).email)
        assertEquals(404, code(api.await { client.findCustomerByBilling(SubscriptionPurchase.forRestoring(GoogleInAppBilling("tv.vhx", "x", "unknown")), it) }))
        // an existing e-mail with the wrong password is refused
        assertEquals(401, code(api.await<RequestResult<*>> { client.purchase(SubscriptionPurchase.forFreeAccount(user.copy(password = "other")), callback = it) }))
    }
}
