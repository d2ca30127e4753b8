/*
 * Empty callback for the incorrect-password dialog's try-again button.
 */
package tv.vhx.ui.subscription

internal object IncorrectPasswordRetryAction : () -> Unit {

    override fun invoke() {
        // No-Op
    }

}
