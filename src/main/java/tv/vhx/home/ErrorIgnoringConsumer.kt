/*
 * Swallows every Throwable passed in, so errors cause no action.
 */
package tv.vhx.home

import io.reactivex.functions.Consumer

internal object ErrorIgnoringConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable) = Unit
}
