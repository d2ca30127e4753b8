/*
 * Reacts to an authentication request made from a subscription step, then passes the same result
 * on to callback. It hides the step's loading state first. For a completed result it picks the
 * next screen or message from the authentication outcome; network errors show the step's
 * network-error view. On SUCCESS for a free brand it also looks up the email's subscriber status
 * through FreeAccountSubscriberStatusHandler, which may create a free account.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ToastHelper

internal class AuthenticationResultHandler(
    val step: SubscriptionStep<*>,
    val email: String,
    val callback: (SubscriptionManager.Result<SubscriptionManager.AuthenticationResult>) -> Unit
) : (SubscriptionManager.Result<SubscriptionManager.AuthenticationResult>) -> Unit {
 override fun invoke(authResult: SubscriptionManager.Result<SubscriptionManager.AuthenticationResult>) {
 step.view?.hideLoading()
 when (authResult) {
 is SubscriptionManager.Result.Completed -> {
 when (authResult.value) {
 SubscriptionManager.AuthenticationResult.MAGIC_LINK -> {
 when (step) {
 is SubscriptionStep.Activation -> step.changeSendEmailState()
 is SubscriptionStep.SignUp -> {
 // A magic-link sign-up goes to TvSignIn on TV devices and to Activation elsewhere.
 if (Device.type == Device.Type.TV) step.goNext(SubscriptionStep.TvSignIn(step.subscriptionManager, step)) else step.goNext(SubscriptionStep.Activation(step.subscriptionManager, step))
 }
 else -> step.goNext(SubscriptionStep.Activation(step.subscriptionManager, step))
 } }
 SubscriptionManager.AuthenticationResult.SUCCESS -> {
 if (Branded.isFree) { val user = SubscriptionUser(email = email); step.subscriptionManager.isSubscriber(email, FreeAccountSubscriberStatusHandler(this, user)) }
 step.goToFinishOrSuccess() }
 SubscriptionManager.AuthenticationResult.UNAUTHORIZED -> { if (Device.type != Device.Type.TV) { ToastHelper.showToast(step.context, R.string.subscription_sign_in_incorrect_password_error) } }
 else -> step.view?.showMessage(R.string.general_no_connection_error, step.tvFragmentManager) }
 }
 is SubscriptionManager.Result.NetworkError -> step.view?.showNetworkError()
 else -> {}
 }
 // Runs for every result, including those the when ignores.
 callback(authResult) } }
