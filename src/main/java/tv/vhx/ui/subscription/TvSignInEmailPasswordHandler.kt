/*
 * Takes the TV sign-in email and password, checks account status first, and lets
 * TvSignInEmailPasswordStatusHandler decide whether to authenticate.
 */
package tv.vhx.ui.subscription

import tv.vhx.ui.subscription.stepviews.signin.TvSignInStepView

internal class TvSignInEmailPasswordHandler(
    val step: SubscriptionStep.TvSignInEmailPassword,
    val stepView: TvSignInStepView
) : (String, String) -> Unit {
 override fun invoke(email: String, password: String) {
 step.checkAccountStatus(email, TvSignInEmailPasswordStatusHandler(this, email, password)) } }
