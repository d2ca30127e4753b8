/*
 * Maps each activation error through ActivationRetryFunction: a 404 yields a timer, any other
 * error yields the error stream itself.
 */
package tv.vhx.ui.subscription

import io.reactivex.Flowable

import org.reactivestreams.Publisher

internal object ActivationThrowablesTransformer: io.reactivex.functions.Function<@JvmSuppressWildcards Flowable<Throwable>, Publisher<*>> {

    override fun apply(attempts: Flowable<Throwable>): Publisher<*> {
        return attempts.flatMap(ActivationRetryFunction(attempts))
    }
}
