package tv.vhx.ui.subscription

import tv.vhx.ui.subscription.stepviews.signin.TvSignInStepView

internal class SubscriptionStepTvSignInEmailPasswordPrepareView2(
    val outer: SubscriptionStep.TvSignInEmailPassword,
    val stepView: TvSignInStepView
) : (String, String) -> Unit {
 /**
  * Checks the account status for the email first, carrying both credentials into the result
  * handler.
  */
 override fun invoke(email: String, password: String) {
 outer.checkAccountStatus(email, SubscriptionStepTvSignInEmailPasswordPrepareView2_1(this, email, password)) } }
