/*
 * Holds sign-up details and hands itself to a callback only when the email passes isEmail.
 */
package tv.vhx.api.models.subscription

import tv.vhx.api.models.JSONModel
import tv.vhx.extension.isEmail

data class SubscriptionUser(
    val name: String? = null,

    val email: String,

    val password: String? = null,

    var marketingOptIn: Boolean? = null,

    ): JSONModel() {

    fun isValid(onValidBlock: (SubscriptionUser) -> Unit) {
        // For any other email the block never runs and nothing is reported.
        if (email.isEmail()) {
            onValidBlock.invoke(this)
        }
    }
}
