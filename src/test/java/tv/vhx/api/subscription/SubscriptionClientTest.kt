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
import tv.vhx.api.models.authentication.AuthenticationResponse
import tv.vhx.api.models.subscription.GoogleInAppBilling
import tv.vhx.api.models.subscription.GoogleSubscriptionBilling
import tv.vhx.api.models.subscription.SubscriptionAuthentication
import tv.vhx.api.models.subscription.SubscriptionPurchase
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionClient.RequestResult

@RunWith(RobolectricTestRunner::class)
class SubscriptionClientTest {

    @get:Rule
    val api = ApiServerRule()

    private val client by lazy { SubscriptionClient(RuntimeEnvironment.getApplication(), 1) }

    private fun auth(email: String, password: String?) = SubscriptionAuthentication(email, password, "client", "secret")

    private fun code(result: RequestResult<*>) = (result as RequestResult.Failed).error.response?.code()

    @Test
    fun signInAnswersSuccessMagicLinkWrongPasswordAndUnknownEmail() {
        val success = api.await<RequestResult<AuthenticationResponse>> { client.authenticate(auth("sam@viewer.example", "aurora-1"), it) }
        val authenticated = (success as RequestResult.Success).value!!.result as AuthenticationResponse.Result.Authenticated
        assertEquals("sam@viewer.example", authenticated.oAuthToken!!.user!!.email)

        val magicLink = api.await<RequestResult<AuthenticationResponse>> { client.authenticate(auth("fran@viewer.example", null), it) }
        assertEquals(405, code(magicLink))
        val body = (magicLink as RequestResult.Failed).error.bodyAs(AuthenticationResponse::class.java)!!
        assertEquals("501", body.user.id)
        val statusUrl = (body.result as AuthenticationResponse.Result.MagicLink).statusUrl.substring(1)
        // pending until the link is opened
        assertEquals(404, code(api.await { client.checkAuthenticationStatus(auth("fran@viewer.example", null), statusUrl, it) }))
        api.control(statusUrl.replace("magic_links", "stub/magic_links").replace("/status", "/confirm"), "{}")
        val token = api.await<RequestResult<*>> { client.checkAuthenticationStatus(auth("fran@viewer.example", null), statusUrl, it) }
        assertTrue((token as RequestResult.Success).value != null)

        assertEquals(401, code(api.await<RequestResult<AuthenticationResponse>> { client.authenticate(auth("sam@viewer.example", "wrong"), it) }))
        assertEquals(404, code(api.await<RequestResult<AuthenticationResponse>> { client.authenticate(auth("nobody@viewer.example", "x"), it) }))
    }

    @Test
    fun aNetworkThatIsDownIsANetworkError() {
        api.server.stop()
        assertTrue(api.await<RequestResult<*>> { client.checkAccountStatus("sam@viewer.example", it) } is RequestResult.NetworkError)
    }

    @Test
    fun signUpThenStorePurchasesMakeTheSubscriptionAndAccess() {
        val user = SubscriptionUser("Kim", "kim@viewer.example", "sunrise-9")
        assertEquals(404, code(api.await { client.checkAccountStatus(user.email, it) }))
        // a paid sign-up without a store purchase needs payment
        assertEquals(402, code(api.await<RequestResult<*>> { client.purchase(SubscriptionPurchase(email = user.email, password = user.password), it) }))

        val created = api.await<RequestResult<*>> { client.purchase(SubscriptionPurchase.forFreeAccount(user), it) }
        assertTrue(created is RequestResult.Success)
        assertTrue(api.await<RequestResult<*>> { client.checkAccountStatus(user.email, it) } is RequestResult.Success)
        val free = api.await<RequestResult<*>> { client.checkSubscriptionStatus(user.email, it) } as RequestResult.Success
        assertFalse((free.value as tv.vhx.api.models.subscription.Customer).hasSubscriptionFor(1))

        val billing = GoogleSubscriptionBilling("tv.vhx", "northern.monthly", "token-1")
        assertTrue(api.await<RequestResult<*>> { client.purchase(SubscriptionPurchase.forPurchasing(user, billing), it) } is RequestResult.Success)
        assertTrue(client.checkSubscriptionStatus(user.email).blockingGet().hasSubscriptionFor(1))

        val restored = api.await<RequestResult<*>> { client.findCustomerByBilling(SubscriptionPurchase.forRestoring(billing), it) }
        assertEquals("kim@viewer.example", ((restored as RequestResult.Success).value as tv.vhx.api.models.subscription.CustomerWithOAuth).email)
        assertEquals(404, code(api.await { client.findCustomerByBilling(SubscriptionPurchase.forRestoring(GoogleInAppBilling("tv.vhx", "x", "unknown")), it) }))
        // an existing e-mail with the wrong password is refused
        assertEquals(401, code(api.await<RequestResult<*>> { client.purchase(SubscriptionPurchase.forFreeAccount(user.copy(password = "other")), it) }))
    }
}
