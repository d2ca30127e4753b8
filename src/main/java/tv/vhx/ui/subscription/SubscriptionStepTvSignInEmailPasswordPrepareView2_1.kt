package tv.vhx.ui.subscription

import tv.vhx.api.subscription.SubscriptionManager

internal class SubscriptionStepTvSignInEmailPasswordPrepareView2_1(
    val outer: SubscriptionStepTvSignInEmailPasswordPrepareView2,
    val email: String,
    val password: String
) : (SubscriptionManager.SubscriptionStatusResult) -> Unit {
 override fun invoke(statusResult: SubscriptionManager.SubscriptionStatusResult) {
 when (statusResult) {
 // An account status of NONE shows the error dialog with false and attempts no sign-in; every
 // other status goes on to authenticate.
 SubscriptionManager.SubscriptionStatusResult.NONE -> outer.stepView.showErrorDialog(false, EmailNotRegisteredDialogSetup(outer.outer))
 else -> {
 outer.outer.authenticate(email, password) { authResult ->
 if (authResult is SubscriptionManager.Result.Completed && authResult.value == SubscriptionManager.AuthenticationResult.UNAUTHORIZED) {
 outer.stepView.showErrorDialog(true, IncorrectPasswordDialogSetup)
 } }
 }
 } } }
