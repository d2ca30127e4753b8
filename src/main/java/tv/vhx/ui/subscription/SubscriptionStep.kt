/*
 * Models each screen of the subscription flow as a step in a sealed hierarchy, each with a typed
 * view that is built lazily on first access through prepareView. Steps form a backward chain
 * through previousStep. Navigation goes out through a single onNavigationCallback as Next, Back or
 * Finish actions; goNext hands the callback to the new step, and the setter copies it down the
 * chain. The chain can be turned into JSON with SerializedStep and rebuilt for a subset of step
 * types. Shared helpers run status checks, authentication, store purchases, restore and the final
 * FINISH SUBSCRIPTION or SUCCESS choice, and each concrete step wires its view's options to these
 * helpers.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.api.subscription.SubscriptionManager.AuthenticationResult
import tv.vhx.api.subscription.SubscriptionManager.PurchaseResult
import tv.vhx.api.subscription.SubscriptionManager.Result
import tv.vhx.api.subscription.SubscriptionManager.SubscriptionStatusResult
import tv.vhx.extension.showDialogIfNotFinishing
import tv.vhx.home.HomeActivity
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription
import tv.vhx.inapp.SubscriptionHandler
import tv.vhx.permission.PermissionManager
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.subscription.TvSubscriptionFragment
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.stepviews.BuyOrRentStepView
import tv.vhx.ui.subscription.stepviews.PlansStepView
import tv.vhx.ui.subscription.stepviews.StartStepView
import tv.vhx.ui.subscription.stepviews.SuccessStepView
import tv.vhx.ui.subscription.stepviews.signin.SignInMagicLinkStepView
import tv.vhx.ui.subscription.stepviews.signin.SignInPasswordStepView
import tv.vhx.ui.subscription.stepviews.signin.SignInStepView
import tv.vhx.ui.subscription.stepviews.signin.TvSignInOptionsStepView
import tv.vhx.ui.subscription.stepviews.signin.TvSignInStepView
import tv.vhx.ui.subscription.stepviews.signup.FinishSubscriptionStepView
import tv.vhx.ui.subscription.stepviews.signup.SignUpStepView
import tv.vhx.ui.subscription.stepviews.signup.TvSignUpStepView
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ui.WebViewActivity

/**
 * After a resend, the magic-link view returns to WAITING_EMAIL once this many milliseconds (2 s)
 * have passed.
 */
private const val RESEND_EMAIL_MINIMUM_INTERVAL = 2_000L

const val AUTH_CODE_CHECK_INTERVAL = 2_000L

/**
 * T is the view type a step builds; previousStep is the step that Back returns to, or null for the
 * first step.
 */
sealed class SubscriptionStep<T : AbstractStepView>(val subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) {

    /**
     * Unchecked because of type erasure; it lets any previous step, whatever its view type, be
     * used as a SubscriptionStep<AbstractStepView> by goBack, serialization and onBackPressed.
     */
    @Suppress("UNCHECKED_CAST")
    internal val previousStep: SubscriptionStep<AbstractStepView>? = previousStep as SubscriptionStep<AbstractStepView>?

    val context: Context?
        get() = subscriptionManager.context

    /**
     * Non-null only when the context is a HomeActivity holding a fragment tagged
     * SUBSCRIPTION_FRAGMENT.
     */
    protected val mobileSubscriptionFragment: SubscriptionFragment?
        get() {
            val activity = context as? HomeActivity
            val fragmentManager = activity?.supportFragmentManager
            return fragmentManager?.findFragmentByTag("SUBSCRIPTION_FRAGMENT") as? SubscriptionFragment
        }

    /**
     * Non-null only on a TvHomeActivity; also passed to showMessage, so on mobile it is null.
     */
    internal val tvFragmentManager: FragmentManager?
        get() = (context as? TvHomeActivity)?.supportFragmentManager

    internal val tvSubscriptionFragment: TvSubscriptionFragment?
        get() {
            // The TV fragment is looked up by its class name used as the tag.
            return tvFragmentManager?.findFragmentByTag(TvSubscriptionFragment::class.java.name) as? TvSubscriptionFragment
        }

    /**
     * Setting it also sets it on every earlier step, one by one through previousStep; for Start ←
     * Plans ← SignUp, setting it on SignUp sets it on Plans and then on Start, so any step reached
     * by Back can still navigate.
     */
    var onNavigationCallback: ((type: NavigationActionType) -> Unit)? = null
        set(value) {
            field = value
            previousStep?.onNavigationCallback = value
        }

    /**
     * Read only through isFinalStep(); subclasses override that method instead of changing this
     * field.
     */
    private var isFinalStep: Boolean = false

    /**
     * Holds the view after it is built; it stays null if prepareView returned null.
     */
    private var stepView : T? = null
    /**
     * Makes sure prepareView runs at most once, even when it returns null; this matters for steps
     * such as Browse whose prepareView calls finish().
     */
    private var isViewPrepared = false

    val view: T?
        get() {
            // With no context the flag stays false, so the next access tries to build the view
            // again.
            if (!isViewPrepared) {
                context?.let {
                    isViewPrepared = true
                    stepView = prepareView(it)
                }
            }

            return stepView
        }


    // region Serialization

    internal open fun serializeData(): MutableMap<String, String> = mutableMapOf()

    /**
     * Plain data form of a step and its whole previous chain, nested through previousStep, so that
     * Gson can write and read it.
     */
    class SerializedStep(val type: String, val data: Map<String, String>, private val previousStep: SerializedStep?) {

        // Rebuilds the previous chain first, recursing through previousStep, then the step itself.
        // Types not listed here yield null, so a chain is cut at the first unsupported step. For
        // example, a SignUp whose previous step was TvSignIn comes back with no previous step.
        fun parseStep(subscriptionManager: SubscriptionManager): SubscriptionStep<AbstractStepView>? {
            var step = when (type) {
                // type holds the KClass string that from() produced from javaClass.kotlin, so both
                // sides use the same text.
                Start::class.toString() -> {
                    Start(subscriptionManager)
                }
                Plans::class.toString() -> {
                    val previous = previousStep?.parseStep(subscriptionManager)
                    Plans(subscriptionManager, previous)
                }
                SignUp::class.toString() -> {
                    val previous = previousStep?.parseStep(subscriptionManager)

                    SignUp(subscriptionManager, previous)
                }
                SignIn::class.toString() -> {
                    val previous = previousStep?.parseStep(subscriptionManager)
                    SignIn(subscriptionManager, previous)
                }
                SignInPassword::class.toString() -> {
                    val previous = previousStep?.parseStep(subscriptionManager)
                    // The email comes from preferences rather than from the serialized data.
                    SignInPassword(subscriptionManager, previous, VHXApplication.preferences.subscriptionEmail.orEmpty())
                }
                Activation::class.toString() -> {
                    val previous = previousStep?.parseStep(subscriptionManager)
                    Activation(subscriptionManager, previous)
                }
                else -> null
            } as SubscriptionStep<AbstractStepView>?
            step?.setupWithData(data)
            return step
        }

        fun getJsonValue(): String {
            // Gson writes the nested previousStep objects too, so the JSON holds the whole chain.
            return Gson().toJson(this)
        }

        companion object {

            /**
             * Recurses through previousStep, so the result has one nested entry per step back to
             * the first one.
             */
            fun from(subscriptionStep: SubscriptionStep<out AbstractStepView>): SerializedStep {
                val type = subscriptionStep.javaClass.kotlin.toString()
                val data = subscriptionStep.serializeData()
                val previous = subscriptionStep.previousStep?.let { from(it) }
                return SerializedStep(type, data, previous)
            }

            private fun <T : Any> Gson.fromJson(jsonString: String?, type: KClass<T>): T? = this.fromJson(jsonString, type.java)

            fun fromJson(json: String?): SerializedStep? = Gson().fromJson(json, SerializedStep::class)
        }
    }

    fun serialize(): String {
        return SerializedStep.from(this).getJsonValue()
    }

    /**
     * Default does nothing; steps that override serializeData read their keys back here.
     */
    internal open fun setupWithData(data: Map<String, String>) {}
    // endregion

    // region Reusable methods

    internal fun onSubscriptionsAvailable(callback: (List<Subscription>?) -> Unit) {
        // Without a lifecycle owner nothing is observed and the callback is never called.
        subscriptionManager.lifecycleOwner?.let { lifecycleOwner ->
            subscriptionManager.observeSubscriptionOnce(lifecycleOwner, callback)
        }
    }

    /**
     * block runs only when a subscription with exactly this id is in the list; a null list or no
     * match calls nothing.
     */
    internal fun findSubscription(subscriptionId: String, block: (Subscription) -> Unit) {
        onSubscriptionsAvailable { subscriptions ->
            subscriptions?.find { subscription -> subscription.id == subscriptionId }?.let { subscription -> block(subscription) }
        }
    }

    internal fun onInAppPurchasesAvailable(callback: (List<PurchaseData>?) -> Unit) {
        // Same rule as above: with no lifecycle owner the callback is never called.
        subscriptionManager.lifecycleOwner?.let { lifecycle ->
            SubscriptionHandler.observeInAppPurchasesOnce(lifecycle, inAppPurchasesObserver(callback))
        }
    }

    internal fun onSubscriptionPurchasesAvailable(callback: (List<PurchaseData>?) -> Unit) {
        subscriptionManager.lifecycleOwner?.let { lifecycle ->
            SubscriptionHandler.observeSubscriptionPurchasesOnce(lifecycle, subscriptionPurchasesObserver(callback))
        }
    }

    /**
     * Checks whether the email has an account at all, while checkSubscriptionStatus checks for a
     * subscription; both report through onStatusCheckResult.
     */
    internal fun checkAccountStatus(email: String, callback: (SubscriptionStatusResult) -> Unit) {
        subscriptionManager.hasAccount(email) {
            onStatusCheckResult(it, callback)
        }
    }

    internal fun checkSubscriptionStatus(email: String, callback: (SubscriptionStatusResult) -> Unit) {
        subscriptionManager.isSubscriber(email) {
            onStatusCheckResult(it, callback)
        }
    }

    /**
     * The callback runs only for a completed result with a value. A completed result without a
     * value and a network error both end the same way: loading hidden and a network error shown.
     */
    internal fun onStatusCheckResult(result: Result<SubscriptionStatusResult>, callback: (SubscriptionStatusResult) -> Unit) {
        when (result) {
            is Result.Completed -> {
                val r = result.value
                if (r != null) callback(r)
                else {
                    view?.hideLoading()
                    view?.showNetworkError()
                }
            }
            is Result.NetworkError -> {
                view?.hideLoading()
                view?.showNetworkError()
            }
        }
    }

    /**
     * Loading is shown before the request; the callback passed here receives the result once
     * authenticationResultCallback has handled it for this email.
     */
    internal fun authenticate(email: String, password: String? = null, callback: (Result<AuthenticationResult>) -> Unit = authenticateDefaultCallback) {
        view?.showLoading()
        subscriptionManager.authenticate(SubscriptionUser(email = email, password = password), authenticationResultCallback(email, callback))
    }

    internal fun startInAppPurchase(inAppId: String?, productId: Long, onPurchaseData: (PurchaseData) -> Unit) {
        onInAppPurchasesAvailable(inAppPurchaseCallback(inAppId, onPurchaseData, productId))
    }

    /**
     * Runs SubscriptionPurchaseCallback once the store's subscription purchases are known.
     */
    internal fun subscriptionPurchase(stepView: AbstractStepView, user: SubscriptionUser, subscriptionId: String?) {
        onSubscriptionPurchasesAvailable(subscriptionPurchaseCallback(user, stepView, subscriptionId))
    }

    /**
     * Moves to FINISH SUBSCRIPTION while a pending subscription purchase has no permission yet,
     * otherwise to SUCCESS. Without a customer, the permission status is updated first.
     */
    internal fun goToFinishOrSuccess() {
        // A stored pending store purchase means the subscription may not yet be linked to the
        // account.
        val data = VHXApplication.preferences.pendingSubscriptionPurchaseData
        if (data != null) {
            // With no customer stored, permissions are refreshed and the whole decision runs again
            // afterwards; loading stays visible meanwhile.
            if (VHXApplication.preferences.customer == null) {
                view?.showLoading()
                PermissionManager.updatePermissionStatus(subscriptionManager) { goToFinishOrSuccess() }
            } else if (PermissionManager.hasPermission()) {
                // Clearing the three pending values makes any later call go straight to SUCCESS.
                VHXApplication.preferences.pendingSubscriptionPurchaseData = null
                VHXApplication.preferences.pendingSubscriptionUser = null
                VHXApplication.preferences.pendingProductId = null
                goNext(SubscriptionStep.Success(subscriptionManager, this))
            } else {
                // The user is rebuilt from the stored email, an empty string when none is stored.
                goNext(SubscriptionStep.FinishSubscription(
                        subscriptionManager,
                        this,
                        SubscriptionUser(email = VHXApplication.preferences.userEmail.orEmpty()),
                        data))
            }
        } else {
            goNext(SubscriptionStep.Success(subscriptionManager, this))
        }
    }

    /**
     * Returns the result of goBack, which is null when no navigation callback is set. A final
     * step, or a step with no previous step, finishes the flow instead.
     */
    open fun onBackPressed(): Unit? {
        if (!isFinalStep()) {
            previousStep?.let { previous ->
                return when (previous) {
                    is SubscriptionStep.Start -> {
                        // Start is resumed after going back so that it refreshes its subscribe
                        // button.
                        goBack(previous)
                        previous.onResume()
                    }
                    is SubscriptionStep.TvSignIn -> goBack(previous.apply { startActivationCodeVerification() })
                    else -> goBack(previous)
                }
            }
        }
        finish()
        return Unit
    }

    /**
     * Does nothing while no navigation callback is set.
     */
    fun goBack(step: SubscriptionStep<out AbstractStepView>) = onNavigationCallback?.invoke(NavigationActionType.Back(step))

    open fun goNext(step: SubscriptionStep<out AbstractStepView>, animate: Boolean = true) {
        // The new step gets the callback before navigation, so it can navigate as soon as it is
        // shown.
        step.onNavigationCallback = onNavigationCallback
        onNavigationCallback?.invoke(NavigationActionType.Next(step, animate))
    }

    open fun finish() {
        onNavigationCallback?.invoke(NavigationActionType.Finish)
    }

    open fun isFinalStep(): Boolean = isFinalStep

    open fun onResume() {}

    /**
     * Called once, from the view getter, with a non-null context; a null result means the step has
     * no view.
     */
    internal abstract fun prepareView(context: Context): T?

    // endregion

    // region RESTORE SUBSCRIPTIONS
    internal fun promptRedirectToRestore() {
        // The message is formatted with the app name.
        val message = VHXApplication.res.getString(R.string.subscription_sign_up_dialog_already_subscribed_message_error, Branded.appName)

        // The dialog is shown only if the context is still usable; a null context shows nothing.
        context.showDialogIfNotFinishing(redirectToRestoreDialog(this, message))
    }

    internal fun promptRestorePendingSubscription(purchaseData: PurchaseData){
        val message = VHXApplication.res.getString(R.string.subscription_sign_up_dialog_pending_subscription_message_error)

        context.showDialogIfNotFinishing(restorePendingSubscriptionDialog(this, message, purchaseData))
    }

    internal fun restoreSubscription() {
        // Loading stays visible until findSubscriptionsAndCreateCustomer reports back.
        view?.showLoading()
        onSubscriptionPurchasesAvailable { data ->
            findSubscriptionsAndCreateCustomer(this, data)
        }
    }
    // endregion

    internal fun onPurchaseFinished(purchaseResult: Result<PurchaseResult>) {
        // SUCCESS moves on, and the error values show a message. A completed result without a
        // value shows nothing. In every case loading is hidden at the end.
        when (purchaseResult) {
            is Result.Completed -> {
                val result = purchaseResult.value
                result?.let {
                    when (it) {
                        PurchaseResult.SUCCESS -> {
                            goNext(Success(subscriptionManager, this@SubscriptionStep))
                        }
                        PurchaseResult.PAYMENT_REQUIRED -> {
                            view?.showMessage(R.string.subscription_restore_failed_generic_message_error, tvFragmentManager)
                        }
                        PurchaseResult.UNKNOWN_ERROR, PurchaseResult.NOT_FOUND -> {
                            view?.showMessage(R.string.subscription_confirmation_purchase_message_error, tvFragmentManager)
                        }
                    }
                }
            }
            is Result.NetworkError -> {
                view?.showNetworkError()
            }
        }
        view?.hideLoading()
    }

    /**
     * Start step to sign in the user
     */
    class SignIn(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null, private val autoSignIn: Boolean = false) : SubscriptionStep<SignInStepView>(subscriptionManager = subscriptionManager, previousStep = previousStep) {

        override fun prepareView(context: Context): SignInStepView {
            val stepView = SignInStepView(context)

            with(stepView) {
                // onDoneWithEmail builds the handler from this step and the context.
                onDoneWithEmail = onDoneWithEmail(this@SignIn, context)
            }

            // With autoSignIn the continue action fires as soon as the view exists, for example
            // for a user found to be an active subscriber.
            if (autoSignIn) {
                stepView.continueButton?.performClick()
            }

            return stepView
        }
    }

    /**
     * Requests user password
     */
    class SignInPassword(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null, private val email: String) : SubscriptionStep<SignInPasswordStepView>(subscriptionManager, previousStep) {

        override fun prepareView(context: Context): SignInPasswordStepView {
            val stepView = SignInPasswordStepView(context)

            stepView.onOptionSelected = { option ->
                when (option) {
                    is SignInPasswordStepView.Option.SignInWithPassword -> {
                        // A password signs in directly; without one the same call asks for a magic
                        // link.
                        authenticate(email, option.password)
                    }
                    is SignInPasswordStepView.Option.SignInWithMagicLink -> {
                        authenticate(email)
                    }
                    is SignInPasswordStepView.Option.ForgotPassword -> {
                        // The reset page is opened in an outside app; if no installed app can open
                        // it, a toast is shown instead.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Branded.forgotPasswordUrlForEmail(email)))
                        if (intent.resolveActivity(context.packageManager) == null) {
                            VHXApplication.showToast(R.string.subscription_sign_in_recover_password_app_error)
                        } else {
                            context.startActivity(intent)
                        }
                    }
                }
            }

            return stepView
        }
    }

    class Activation(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<SignInMagicLinkStepView>(subscriptionManager, previousStep) {

        override fun prepareView(context: Context): SignInMagicLinkStepView {
            val stepView = SignInMagicLinkStepView(context)

            // Starts in the waiting state, showing the stored email.
            stepView.state = SignInMagicLinkStepView.State.WAITING_EMAIL
            stepView.targetEmail = VHXApplication.preferences.subscriptionEmail

            stepView.setOnSelectedOption { option ->
                when (option) {
                    SignInMagicLinkStepView.Option.RESEND_EMAIL -> {
                        // SENDING_EMAIL lasts until changeSendEmailState puts the view back into
                        // WAITING_EMAIL.
                        stepView.state = SignInMagicLinkStepView.State.SENDING_EMAIL
                        authenticate(VHXApplication.preferences.subscriptionEmail.orEmpty())
                    }

                    SignInMagicLinkStepView.Option.OPEN_EMAIL_APP -> {
                        // Opens the device's email app through the email app category, or shows a
                        // toast if none is installed.
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.addCategory(Intent.CATEGORY_APP_EMAIL)
                        if (intent.resolveActivity(context.packageManager) == null) {
                            VHXApplication.showToast(R.string.subscription_sign_in_magic_link_open_email_app_error)
                        } else {
                            context.startActivity(intent)
                        }
                    }
                }
            }

            // Polling for the authentication result starts as soon as the view is built.
            startCheckAuthenticationThread()

            return stepView
        }

        private fun startCheckAuthenticationThread() {
            val user = SubscriptionUser(email = VHXApplication.preferences.subscriptionEmail.orEmpty())
            // Without a stored status URL nothing is polled and this step waits only for user
            // actions.
            VHXApplication.preferences.statusUrl?.let { statusUrl ->
                subscriptionManager.startCheckingAuthenticationStatus(user, statusUrl) {
                    // The first positive result stops polling before navigating, so navigation
                    // happens once.
                    if (it) {
                        subscriptionManager.stopCheckingAuthentication()
                        goToFinishOrSuccess()
                    }
                }
            }
        }

        internal fun changeSendEmailState() {
            // Reading view here can build it if it does not exist yet; postDelayed is called on
            // the view, which is null without a context.
            view?.postDelayed({
                view?.state = SignInMagicLinkStepView.State.WAITING_EMAIL
            }, RESEND_EMAIL_MINIMUM_INTERVAL)

            // Polling is started again with the currently stored email and status URL.
            startCheckAuthenticationThread()
        }

        /**
         * Asks for confirmation before stopping the authentication check and going back.
         */
        override fun onBackPressed() {
            // Polling stops only when the user confirms; cancelling leaves the step and its
            // polling as they are.
            promptForCancelConfirmation {
                subscriptionManager.stopCheckingAuthentication()
                super.onBackPressed()
            }
        }

        /**
         * Returns null, and no dialog appears, when there is no context.
         */
        private fun promptForCancelConfirmation(action: () -> Unit) =
                context?.showDialogIfNotFinishing(activationCancelDialog(action))

        override fun finish() {
            // Leaving the flow asks for the same confirmation and stops polling before finishing.
            promptForCancelConfirmation {
                subscriptionManager.stopCheckingAuthentication()
                super.finish()
            }
        }
    }

    /**
     * subscriptionId and inAppId can be changed and survive serialization; productId falls back to
     * the brand's product id and is not serialized.
     */
    class SignUp(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null, var subscriptionId: String? = null, var inAppId: String? = null, var productId: Long = Branded.productId) : SubscriptionStep<AbstractStepView>(subscriptionManager, previousStep) {

        private var waitingAmazonResponse = false

        override fun prepareView(context: Context): AbstractStepView {
            // On TV, Amazon installs show the email and password fields at once; other TV installs
            // show loading until the store's subscriptions arrive.
            val isTv = Device.type == Device.Type.TV
            val stepView = if(isTv) {
                    TvSignUpStepView(context).apply {
                    if(VHXApplication.wasInstalledFromAmazon) {
                        setupEmailPasswordFieldsView()
                    } else {
                        showLoading()
                        onSubscriptionsAvailable(signUpTvSubscriptionsObserver(this, this@SignUp))
                    }
                }
            } else {
                SignUpStepView(context)
            }

            with(stepView) {
                val callback = signUpOptionCallback(stepView, isTv, context)
                // Both view types declare their own onSelectedOption, so the smart cast is needed
                // to assign the same callback.
                when(this) {
                    is TvSignUpStepView -> onSelectedOption = callback
                    is SignUpStepView -> onSelectedOption = callback
                }
            }

            return stepView
        }

        override fun onResume() {
            super.onResume()

            // If the TV action container was hidden, for example while an Amazon purchase ran, it
            // is shown again along with loading. The comparison with false skips the case where no
            // TV fragment exists.
            if (tvSubscriptionFragment?.isActionContainerVisible() == false) {
                tvSubscriptionFragment?.showActionContainer()
                view?.showLoading()
            }
        }

        /**
         * Only non-null values are written; on restore a missing key leaves the field at its
         * default.
         */
        override fun serializeData(): MutableMap<String, String> {
            return super.serializeData().apply {
                subscriptionId?.let { put("subscriptionId", it) }
                inAppId?.let { put("inAppId", it) }
            }
        }

        override fun setupWithData(data: Map<String, String>) {
            super.setupWithData(data)
            data["subscriptionId"]?.let { subscriptionId = it }
            data["inAppId"]?.let { inAppId = it }
        }

        /**
         * Lets the TV sign up view handle back first, otherwise goes back to the previous step.
         */
        override fun onBackPressed() {
            val stepView = view
            // A TV sign-up view may use the back press itself, for example to step back inside its
            // own screens; only when it returns false does the step go back.
            if(stepView !is TvSignUpStepView || !stepView.onBackPressed()) {
                super.onBackPressed()
            }
        }

    }

    class TvSignInEmailPassword(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<TvSignInStepView>(subscriptionManager, previousStep) {

        override fun prepareView(context: Context): TvSignInStepView {
            return TvSignInStepView(context).apply {
                // Going back from this screen returns to TvSignIn, whose back handling starts code
                // verification again.
                this.onSignInWithActivationLinkPressed = {
                    onBackPressed()
                }

                this.onContinueButtonPressed = onTvSignInEmailPasswordCallback(this, this@TvSignInEmailPassword)

                // The view gets this step's manager for its own requests.
                this.subscriptionManager = this@TvSignInEmailPassword.subscriptionManager
            }
        }
    }
    
    class TvSignIn(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<TvSignInOptionsStepView>(subscriptionManager, previousStep) {

        companion object {
            /**
             * After 8 minutes (480,000 ms) of one activation code, stepBackTask runs.
             */
            const val STEP_BACK_TIMEOUT_MINUTES: Long = 8
        }

        /**
         * Built once per step and subscribed again on each refresh, with results delivered on the
         * main thread.
         */
        private val authCodeObservable = VimeoOTTApiClient.publicApi.getAuthenticationCode()
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()

        /**
         * Empty until the first code arrives; verification uses whatever value is stored at the
         * time.
         */
        private var activationCode = ""

        private var stepBackTimer: Timer? = null
        private var verifyCodeDisposable: Disposable? = null
        private var refreshCodeDisposable: Disposable? = null

        override fun prepareView(context: Context): TvSignInOptionsStepView {

            return TvSignInOptionsStepView(context).apply {
                onSelectedMode = { mode ->
                    when (mode) {
                        // Activation code mode hides the side menu and the TV action container; a
                        // back press shows the menu again.
                        TvSignInOptionsStepView.SignInMode.ActivationCode -> {
                            view?.sideMenuVisible = false
                            tvSubscriptionFragment?.hideActionsContainer()
                        }
                        TvSignInOptionsStepView.SignInMode.Password -> {
                            // The timer is cancelled before leaving; the overridden goNext
                            // disposes the timer and the requests anyway.
                            stepBackTimer?.cancel()
                            this@TvSignIn.goNext(TvSignInEmailPassword(this@TvSignIn.subscriptionManager, this@TvSignIn), false)
                        }
                    }
                }
            }.also {
                // The first code is requested right after the view is built.
                refreshActivationCode()
            }
        }

        override fun onResume() {
            super.onResume()

            // On each resume pending work is dropped and a new code is fetched, which also
            // restarts verification.
            dispose()
            refreshActivationCode()
        }

        private fun scheduleStepBack() {
            // Any earlier timer is cancelled, so only one step-back task is ever scheduled.
            stepBackTimer?.cancel()
            stepBackTimer = Timer("StepBackTimer").apply {
                schedule(stepBackTask(this@TvSignIn), TimeUnit.MINUTES.toMillis(STEP_BACK_TIMEOUT_MINUTES))
            }
        }

        private fun refreshActivationCode() {
            refreshCodeDisposable?.dispose()
            // A new code is shown and verified at once; on failure the view shows a no-connection
            // text with false as its second argument.
            refreshCodeDisposable = authCodeObservable.subscribeBy(
                    onNext = {
                        activationCode = it.code
                        view?.updateActivationCode(activationCode)

                        startActivationCodeVerification()
                    },
                    onError = {
                        view?.updateActivationCode(VHXApplication.getString(R.string.general_no_connection_error), false)
                    }
            )
        }

        override fun goNext(step: SubscriptionStep<out AbstractStepView>, animate: Boolean) {
            // Stops the timer and both requests before any forward navigation.
            dispose()
            super.goNext(step, animate)
        }

        override fun onBackPressed() {
            // The first back press reopens a hidden side menu; only a back press with the menu
            // visible leaves the step.
            if (view?.sideMenuVisible == false) {
                view?.sideMenuVisible = true
                view?.requestFocus()
            } else {
                dispose()
                super.onBackPressed()
            }
        }

        /**
         * Cancels the timer and both subscriptions; it can be called any number of times.
         */
        fun dispose() {
            stepBackTimer?.cancel()
            verifyCodeDisposable?.dispose()
            refreshCodeDisposable?.dispose()
        }

        fun startActivationCodeVerification() {
            // Each verification restarts the eight-minute timer and replaces the previous token
            // request.
            scheduleStepBack()
            verifyCodeDisposable?.dispose()
            // Token exchange for the current code; retries follow activationCodeRetryHandler, the
            // work runs on the IO scheduler, and on success the checks stop and the flow chooses
            // FINISH SUBSCRIPTION or SUCCESS.
            verifyCodeDisposable = VimeoOTTApiClient.publicApi.fetchOAuthToken(activationCode)
                    .doOnSuccess(activationCodeSuccessConsumer())
                    .retryWhen(activationCodeRetryHandler())
                    .flatMap(activationCodeFlatMapper(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = activationCodeErrorHandler(this),
                            onSuccess = {
                                dispose()
                                goToFinishOrSuccess()
                            }
                    )
        }
    }

    class Start(subscriptionManager: SubscriptionManager) : SubscriptionStep<StartStepView>(subscriptionManager) {

        /**
         * Passes through to the view, building it on first use; reads false when no view can be
         * built.
         */
        var isBrowseOptionAvailable: Boolean
            get() = view?.isBrowseOptionVisible ?: false
            set(value) {
                view?.isBrowseOptionVisible = value
            }

        override fun prepareView(context: Context): StartStepView {
            val stepView = StartStepView(context)

            with(stepView) {
                // The browse option is visible only while browsing is not yet enabled.
                isBrowseOptionVisible = !VHXApplication.preferences.isBrowsingEnabled
                onSelectedOption = startOptionSelectedCallback(this)
                onSubscriptionsAvailable(startSubscriptionsObserver(this))
            }

            return stepView
        }

        override fun onResume() {
            super.onResume()
            // Posted to the view's queue, so the button updates after the work currently running
            // on the UI thread.
            view?.post {
                view?.updateSubscribeButton()
            }
        }
    }

    class Plans(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<PlansStepView>(subscriptionManager, previousStep) {

        override fun prepareView(context: Context): PlansStepView {
            val stepView = PlansStepView(context)

            with(stepView) {
                // Free account and renew both continue with no plan chosen; restore checks
                // existing store purchases.
                onSelectedOption = {
                    when (it) {
                        is PlansStepView.Option.FreeAccount -> selectedSubscriptionOption(null)
                        is PlansStepView.Option.Monthly -> selectedSubscriptionOption(it.subscription)
                        is PlansStepView.Option.Yearly -> selectedSubscriptionOption(it.subscription)
                        is PlansStepView.Option.ShowTermsAndPrivacy -> WebViewActivity.launchFor(context, Branded.termsOfServiceUrl)
                        is PlansStepView.Option.Contact -> VHXApplication.openZendeskActivityOrEmail(context)
                        is PlansStepView.Option.Restore -> restoreSubscription() // Restore Purchases
                        is PlansStepView.Option.RenewSubscription -> selectedSubscriptionOption(null)
                    }
                }

                showLoading()

                // Amazon installs do not load the store's plans here, so loading is hidden at
                // once.
                if (VHXApplication.wasInstalledFromAmazon) {
                    hideLoading()
                } else {
                    onSubscriptionsAvailable(plansSubscriptionsObserver(this@Plans, stepView))
                }
            }

            return stepView
        }

        private fun selectedSubscriptionOption(subscription: Subscription?) {
            // The tapped plan is reported before any check runs.
            AnalyticsClient.lastTappedSubscription(subscription)
            // A signed-in user is first checked for pending store purchases; a signed-out user
            // goes to SIGN UP with the plan id, which is null for a free account.
            if (VHXApplication.preferences.isLoggedIn) {
                verifyNoPendingSubscription(onNoSubscriptionFound = selectedSubscriptionOptionAction(this, subscription))
            } else {
                goNext(SignUp(subscriptionManager, this, subscription?.id))
            }
        }

        private fun verifyNoPendingSubscription(onNoSubscriptionFound: () -> Unit) {
            onSubscriptionPurchasesAvailable(pendingSubscriptionObserver(this, onNoSubscriptionFound))
        }
    }

    class Success(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<SuccessStepView>(subscriptionManager, previousStep) {

        companion object {
            /**
             * On non-TV devices the success screen closes the flow after 3000 ms.
             */
            private const val SUCCESS_MESSAGE_INTERVAL  = 3000L
        }

        /**
         * Being final, a back press on this step finishes the flow instead of going back.
         */
        private val isFinalStep = true

        override fun prepareView(context: Context): SuccessStepView {
            val stepView = SuccessStepView(context)

            with(stepView) {
                // TV waits for the start-watching button; other devices finish after the delay.
                if(Device.type == Device.Type.TV) {
                    onStartWatchingButtonPressed = {
                        finish()
                    }
                } else {
                    postDelayed({
                        finish()
                    }, SUCCESS_MESSAGE_INTERVAL)
                }
            }

            return stepView
        }

        override fun onResume() {
            super.onResume()

            // A phone returning to this step finishes the flow at once.
            if(Device.Type.PHONE == Device.type) {
                finish()
            }
        }

        override fun isFinalStep(): Boolean = isFinalStep
    }

    class FinishSubscription(subscriptionManager: SubscriptionManager,
                             previousStep: SubscriptionStep<out AbstractStepView>? = null,
                             val user: SubscriptionUser,
                             val data: PurchaseData,
                             val productId: Long = Branded.productId) : SubscriptionStep<FinishSubscriptionStepView>(subscriptionManager, previousStep) {

        companion object {
            /**
             * Retries are allowed for 30 s after the step's view was built; retries happen 5 s
             * apart.
             */
            const val RETRY_TIMEOUT_MILLIS: Long = 30000 // 30 Secs
            const val RETRY_DELAY_MILLIS: Long = 5000 // 5 secs
        }

        /**
         * Set when the view is built and read by canRetry.
         */
        internal var purchaseStartTime = 0L

        private val purchaseHandler = Handler(Looper.getMainLooper())
        /**
         * The runnable that creates the customer for this purchase; it is posted through
         * purchaseHandler.
         */
        private val createCustomerRunnable = customerCreationRunnable(this, subscriptionManager)

        override fun prepareView(context: Context): FinishSubscriptionStepView {
            val stepView = FinishSubscriptionStepView(context)

            with(stepView) {
                onRetryButtonClick = finishRetryCallback(stepView, this@FinishSubscription)
                onContinueLaterClick = {
                    finish()
                }
            }

            purchaseStartTime = System.currentTimeMillis()
            // The first customer creation attempt is posted with no delay.
            createCustomerDelayed(0)

            return stepView
        }

        fun canRetry(): Boolean {
            // Starting at time t, a check at t+25,000 ms gives true and one at t+31,000 ms gives
            // false.
            return (System.currentTimeMillis() - purchaseStartTime) <= RETRY_TIMEOUT_MILLIS
        }

        fun createCustomerDelayed(delay: Long) {
            // Clears everything pending on this handler first, so at most one attempt is queued at
            // a time.
            purchaseHandler.removeCallbacksAndMessages(null)
            purchaseHandler.postDelayed(createCustomerRunnable, delay)
        }

        fun updateNavigationButtons() {
            // Only has an effect on mobile, where the subscription fragment exists.
            mobileSubscriptionFragment?.setupNavigationButtons()
        }

        /**
         * Back finishes the flow, so the purchase screen is never left by going back.
         */
        override fun isFinalStep(): Boolean = true
    }

    class InAppPurchase(subscriptionManager: SubscriptionManager,
                        val inAppId: String?,
                        val productId: Long,
                        val onPurchaseData: (data: PurchaseData) -> Unit) : SubscriptionStep<AbstractStepView>(subscriptionManager) {

        private var isFinalStep = false

        override fun prepareView(context: Context): AbstractStepView? {
            // This step has no view; it only starts a store purchase through startPurchaseFlow.
            return null
        }

        fun startPurchaseFlow() {
            startInAppPurchase(inAppId, productId, onPurchaseData)
        }

        override fun isFinalStep(): Boolean = isFinalStep
    }

    class Browse(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<AbstractStepView>(subscriptionManager, previousStep) {

        private val isFinalStep = true

        override fun prepareView(context: Context): AbstractStepView? {
            // Requesting the view ends the flow at once; the flag in the view getter keeps this to
            // a single call.
            finish()
            return null
        }

        override fun isFinalStep(): Boolean = isFinalStep
    }

    class BuyOrRent(subscriptionManager: SubscriptionManager, val purchaseId: Long, val buyInApp: Subscription?, val rentInApp: Subscription?,
                    previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<BuyOrRentStepView>(subscriptionManager, previousStep) {


        override fun prepareView(context: Context): BuyOrRentStepView {
            val stepView = BuyOrRentStepView(context)

            // Loads the purchase and hands it to the observer on the main thread, together with
            // this step's view.
            VimeoOTTApiClient.PurchaseApiClient.getPurchase(purchaseId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(buyOrRentErrorHandler(), buyOrRentPurchaseObserver(stepView, this))

            stepView.onSelectedOption = buyOrRentOptionCallback()

            return stepView
        }

        override fun onResume() {
            super.onResume()

            // Same as SIGN UP: a hidden TV action container is shown again, together with loading.
            if(tvSubscriptionFragment?.isActionContainerVisible() == false) {
                tvSubscriptionFragment?.showActionContainer()
                view?.showLoading()
            }
        }

    }

    class SwitchAPIEndpoint(subscriptionManager: SubscriptionManager, val targetServerURI: String, previousStep: SubscriptionStep<out AbstractStepView>? = null) : SubscriptionStep<AbstractStepView>(subscriptionManager, previousStep) {


        private val isFinalStep = true

        override fun prepareView(context: Context): AbstractStepView? {
            // Like Browse, the flow ends as soon as the view is requested.
            finish()
            return null
        }

        override fun isFinalStep(): Boolean = isFinalStep
    }
}
