/*
 * Error handler in function form that discards every Throwable.
 */
package tv.vhx.home

internal object ThrowableIgnorer : (Throwable) -> Unit {

    override fun invoke(error: Throwable) = Unit
}
