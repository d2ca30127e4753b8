package tv.vhx.ui.subscription

import io.reactivex.Flowable

import java.io.Serializable
import java.util.concurrent.TimeUnit

import org.reactivestreams.Publisher

import retrofit2.HttpException

internal class ActivationRetryFunction(private val throwableFlowable: Flowable<Throwable>) : io.reactivex.functions.Function<Throwable, Publisher<out Serializable>> {

    /**
     * Returns a 2 seconds timer for 404 errors, and the throwable flowable for any other error.
     */
    override fun apply(throwable: Throwable): Publisher<out Serializable> {

        return when {
            // A 404 waits 2 seconds, then the timer's emission triggers a retry. Any other error
            // returns the error stream itself, so the publisher's emissions, not a timer, decide
            // what follows.
            throwable is HttpException && throwable.code() == 404 -> Flowable.timer(AUTH_CODE_CHECK_INTERVAL, TimeUnit.MILLISECONDS)
            else -> throwableFlowable
        }
    }

}
