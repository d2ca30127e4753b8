package tv.vhx

import android.os.Looper
import apiserver.ApiServer
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import tv.vhx.api.RestClient
import tv.vhx.api.models.authentication.AuthenticationResponse
import tv.vhx.api.models.subscription.SubscriptionAuthentication
import tv.vhx.api.subscription.SubscriptionClient
import java.time.Duration

/**
 * Starts the API server stand-in on this machine and points the app's base URL setting at it.
 */
class ApiServerRule : ExternalResource() {

    lateinit var server: ApiServer
        private set

    private val http = OkHttpClient()

    public override fun before() {
        server = ApiServer().start()
        // Points the app at the local server before the client reset below.
        VHXApplication.preferences.baseUrl = server.url
        RestClient.reset()
    }

    override fun after() = server.stop()

    /** Calls one of the server's own controls (stub/...) and returns the answer's body. */
    fun control(path: String, json: String? = null): String = http.newCall(Request.Builder().url(server.url + path)
            .apply { if (json != null) post(RequestBody.create(MediaType.get("application/json"), json)) }.build())
            .execute().use { it.body()!!.string() }

    /** Runs the main thread, its clock going along, until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        // A 10 s limit on the wall clock.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            // Each pass moves the main looper's clock 10 ms and runs what is due, so posted and
            // delayed tasks fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // A short real sleep lets background threads make progress.
            Thread.sleep(5)
        }
    }

    /** Signs the app in as the account, as the sign-in step does. */
    fun signIn(email: String, password: String) {
        val answer = await<SubscriptionClient.RequestResult<AuthenticationResponse>> {
            SubscriptionClient(VHXApplication.context, 1).authenticate(SubscriptionAuthentication(email, password, "client", "secret"), it)
        }
        // Anything but a Success carrying an Authenticated result fails the cast, and the test
        // with it.
        VHXApplication.preferences.privateOAuthToken =
                ((answer as SubscriptionClient.RequestResult.Success).value!!.result as AuthenticationResponse.Result.Authenticated).oAuthToken
        VHXApplication.preferences.userEmail = email
    }

    /** Runs a call whose callback comes on the main thread, and waits for that callback. */
    fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val result = mutableListOf<T>()
        // The callback may run more than once; only the first value is returned.
        call { result += it }
        waitUntil { result.isNotEmpty() }
        return result.first()
    }
}
