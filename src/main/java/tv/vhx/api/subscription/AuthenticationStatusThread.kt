package tv.vhx.api.subscription

import java.util.concurrent.CountDownLatch
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.ui.subscription.AUTH_CODE_CHECK_INTERVAL

/**
 * Asks for the magic link's status at [statusURI] every [AUTH_CODE_CHECK_INTERVAL] ms. Each answer
 * is reported to [callback] on the main thread: true once the link was opened, when the token is
 * stored and polling ends.
 */
class AuthenticationStatusThread(private val subscriptionManager: SubscriptionManager,
                                 private val subscriptionUser: SubscriptionUser,
                                 private val statusURI: String,
                                 private val callback: (Boolean) -> Unit) : Thread() {
    /**
     * Written by the main thread (callback and cancel) and read by this thread, so it must be
     * volatile.
     */
    @Volatile
    private var cancelled = false

    override fun run() {
        try {
            while (!cancelled) {
                // A fresh latch each round blocks until that round's answer arrives, so requests
                // never overlap.
                val answered = CountDownLatch(1)
                subscriptionManager.checkAuthenticationStatus(subscriptionUser, statusURI) { result ->
                    val token = (result as? SubscriptionClient.RequestResult.Success)?.value
                    // An answer that arrives after cancel is dropped, and the callback does not
                    // run.
                    if (!cancelled) {
                        if (token?.accessToken != null) {
                            // Set before the callback runs, so the loop ends without another
                            // request.
                            cancelled = true
                            VHXApplication.preferences.privateOAuthToken = token
                            token.user?.id?.let { VHXApplication.preferences.userId = it }
                        }
                        callback(token?.accessToken != null)
                    }
                    answered.countDown()
                }
                // An interrupt from cancel throws here or in sleep, and that ends run.
                answered.await()
                // Skip the wait once the token is stored or polling was cancelled.
                if (!cancelled) sleep(AUTH_CODE_CHECK_INTERVAL)
            }
        } catch (e: InterruptedException) {
            // cancelled
        }
    }

    /** Stops polling; [onCancelled] runs on the main thread once this thread has ended. */
    fun cancel(onCancelled: () -> Unit) {
        cancelled = true
        // Wakes the thread if it is blocked in await or sleep.
        interrupt()
        // join blocks, so it runs on a helper thread instead of the caller's, which is usually the
        // main thread.
        Thread {
            join()
            VHXApplication.uiHandler.post(onCancelled)
        }.start()
    }
}
