/*
 * Acts on the account status found for the TV sign-in email, keeping the entered credentials for
 * signing in.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.subscription.SubscriptionManager

internal class TvSignInEmailPasswordStatusHandler(
    val handler: TvSignInEmailPasswordHandler,
    val email: String,
    val password: String
) : (SubscriptionManager.SubscriptionStatusResult) -> Unit {
 override fun invoke(statusResult: SubscriptionManager.SubscriptionStatusResult) {
 when (statusResult) {
 // NONE shows the email-not-registered dialog without trying the password.
 SubscriptionManager.SubscriptionStatusResult.NONE -> handler.stepView.showErrorDialog(false, EmailNotRegisteredDialogSetup(handler.step))
 else -> {
 handler.step.authenticate(email, password) { authResult ->
 if (authResult is SubscriptionManager.Result.Completed && authResult.value == SubscriptionManager.AuthenticationResult.UNAUTHORIZED) {
 handler.stepView.showErrorDialog(true, IncorrectPasswordDialogSetup)
 } }
 }
 } } }
