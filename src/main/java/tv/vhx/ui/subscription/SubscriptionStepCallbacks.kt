/*
 * Most factories wrap their step, view or lambda in a new handler and return it uncalled, and a
 * few return a single shared object. findSubscriptionsAndCreateCustomer differs: it runs its
 * handler at once on the purchase data.
 */
package tv.vhx.ui.subscription

import android.content.Context
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.stepviews.BuyOrRentStepView
import tv.vhx.ui.subscription.stepviews.PlansStepView
import tv.vhx.ui.subscription.stepviews.StartStepView
import tv.vhx.ui.subscription.stepviews.signin.SignInStepView
import tv.vhx.ui.subscription.stepviews.signin.TvSignInStepView
import tv.vhx.ui.subscription.stepviews.signup.FinishSubscriptionStepView
import tv.vhx.ui.subscription.stepviews.signup.TvSignUpStepView

// The callbacks that the subscription steps hand to their views, the store and the API: each
// factory gives the handler class of this package that does the work.

internal val authenticateDefaultCallback = AuthenticationResultIgnorer

/**
 * Extension factories take the step as receiver, so a call from inside a step passes that step to
 * the handler.
 */
internal fun SubscriptionStep<*>.authenticationResultCallback(email: String, callback: (SubscriptionManager.Result<SubscriptionManager.AuthenticationResult>) -> Unit) =
        AuthenticationResultHandler(this, email, callback)

/**
 * Both purchase observers take a callback that receives a purchase list, which may be null; only
 * the handler class differs.
 */
internal fun inAppPurchasesObserver(callback: (List<PurchaseData>?) -> Unit) = InAppPurchasesResultHandler(callback)

internal fun subscriptionPurchasesObserver(callback: (List<PurchaseData>?) -> Unit) = SubscriptionPurchasesResultHandler(callback)

/**
 * The handler receives the step first, then the in-app id (nullable), the purchase callback and
 * the product id.
 */
internal fun SubscriptionStep<*>.inAppPurchaseCallback(inAppId: String?, onPurchaseData: (PurchaseData) -> Unit, productId: Long) =
        StartInAppPurchaseHandler(this, inAppId, onPurchaseData, productId)

internal fun SubscriptionStep<*>.subscriptionPurchaseCallback(user: SubscriptionUser, stepView: AbstractStepView, subscriptionId: String?) =
        SubscriptionPurchaseCallback(this, user, stepView, subscriptionId)

/**
 * Each dialog setup holds the step and the message; the pending one also holds the purchase to
 * restore.
 */
internal fun redirectToRestoreDialog(step: SubscriptionStep<*>, message: String) = RedirectToRestoreDialogSetup(step, message)

internal fun restorePendingSubscriptionDialog(step: SubscriptionStep<*>, message: String, purchaseData: PurchaseData) =
        RestorePendingSubscriptionDialogSetup(step, message, purchaseData)

/**
 * Runs the restore handler at once and returns whatever its invoke returns.
 */
internal fun findSubscriptionsAndCreateCustomer(step: SubscriptionStep<*>, data: List<PurchaseData>?) = RestoreSubscriptionHandler(step).invoke(data)

/**
 * The handler takes the step first and this receiver view second.
 */
internal fun SignInStepView.onDoneWithEmail(signIn: SubscriptionStep.SignIn, context: Context) = SignInEmailHandler(signIn, this, context)

internal fun activationCancelDialog(action: () -> Unit) = SubscriptionStepActivationPromptForCancelConfirmation(action)

internal fun signUpTvSubscriptionsObserver(view: TvSignUpStepView, signUp: SubscriptionStep.SignUp) = SignUpSubscriptionListHandler(view, signUp)

internal fun SubscriptionStep.SignUp.signUpOptionCallback(stepView: AbstractStepView, isTvDevice: Boolean, context: Context) =
        SignUpOptionHandler(this, stepView, isTvDevice, context)

/**
 * The handler's parameters come in the reverse order of this factory's: step first, then view.
 */
internal fun onTvSignInEmailPasswordCallback(stepView: TvSignInStepView, step: SubscriptionStep.TvSignInEmailPassword) =
        TvSignInEmailPasswordHandler(step, stepView)

internal fun stepBackTask(tvSignIn: SubscriptionStep.TvSignIn) = ScheduleStepBackTask(tvSignIn)

/**
 * The success and retry factories return shared objects, so every call gets the same instance. The
 * mapper and the error handler keep the TV sign-in step.
 */
internal fun activationCodeSuccessConsumer() = ActivationTokenConsumer

internal fun activationCodeRetryHandler() = ActivationThrowablesTransformer

internal fun activationCodeFlatMapper(tvSignIn: SubscriptionStep.TvSignIn) = ActivationStatusMapper(tvSignIn)

internal fun activationCodeErrorHandler(tvSignIn: SubscriptionStep.TvSignIn) = ActivationErrorHandler(tvSignIn)

internal fun SubscriptionStep.Start.startOptionSelectedCallback(stepView: StartStepView) = PrepareViewOptionHandler(this, stepView)

internal fun startSubscriptionsObserver(stepView: StartStepView) = PrepareViewSubscriptionsHandler(stepView)

internal fun plansSubscriptionsObserver(plans: SubscriptionStep.Plans, stepView: PlansStepView) = SubscriptionStepPlansPrepareViewSubscriptions(plans, stepView)

internal fun selectedSubscriptionOptionAction(plans: SubscriptionStep.Plans, subscription: Subscription?) =
        SubscriptionStepPlansSelectedSubscriptionOption(plans, subscription)

internal fun pendingSubscriptionObserver(plans: SubscriptionStep.Plans, onNoSubscriptionFound: () -> Unit) =
        PlansVerifyPendingSubscriptionHandler(plans, onNoSubscriptionFound)

internal fun customerCreationRunnable(finish: SubscriptionStep.FinishSubscription, subscriptionManager: SubscriptionManager) =
        SubscriptionStepFinishSubscriptionCreateCustomerRunnable(finish, subscriptionManager)

internal fun finishRetryCallback(view: FinishSubscriptionStepView, finish: SubscriptionStep.FinishSubscription) =
        FinishSubscriptionRetryHandler(view, finish)

/**
 * Returns one shared object, like the activation success and retry factories.
 */
internal fun buyOrRentErrorHandler() = SubscriptionStepBuyOrRentPrepareViewFailure

internal fun buyOrRentPurchaseObserver(view: BuyOrRentStepView, buyOrRent: SubscriptionStep.BuyOrRent) = BuyOrRentPurchaseObserver(view, buyOrRent)

internal fun SubscriptionStep.BuyOrRent.buyOrRentOptionCallback() = BuyOrRentOptionHandler(this)
