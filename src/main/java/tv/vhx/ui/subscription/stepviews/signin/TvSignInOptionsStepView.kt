/*
 * Presents a TV sign-in step with an activation-code button and a password button. Focusing a
 * button swaps the description text, and clicks are reported through onSelectedMode. The
 * activation description is a styled SpannableString built from string resources, the branded
 * activation URL and the current code. On the first global layout of the description view, the URL
 * font size is shrunk to fit the view's width and the description is built. Later calls to
 * updateActivationCode rebuild it, and it is shown only while activation mode is selected. The
 * button panel slides in and out horizontally through contentView animations.
 */
package tv.vhx.ui.subscription.stepviews.signin

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import androidx.core.content.ContextCompat

import tv.vhx.R
import tv.vhx.api.analytics.Screen
import tv.vhx.extension.removeHttp
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.util.Branded

class TvSignInOptionsStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Scales the description view's text size to get the height of the shrunken newline before
         * the step 1, step 2 and help segments; a 30px text size gives 30 * 0.4 = 12px after
         * toInt.
         */
        private const val EMPTY_LINE_SIZE_FACTOR = 0.4
    }

    /**
     * List of possible login modes to present to the user.
     */
    sealed class SignInMode {
        /**
         * This is the initial mode, so the activation description is displayed until the password
         * button takes focus.
         */
        object ActivationCode : SignInMode()
        object Password : SignInMode()
    }

    /**
     * Callback invoked when the user has selected a sign in mode
     */
    var onSelectedMode: ((mode: SignInMode) -> Unit)? = null

    /**
     * Returns ACTIVATION whichever mode is selected.
     */
    override val screen: Screen? get() = Screen.ACTIVATION

    //*******************************************************************************************
    // region Lazy properties
    //*******************************************************************************************

    private val tvDescriptionTextView: TextView by lazy { findViewById<TextView>(R.id.subscription_step_description) }

    /**
     * Lazy because it reads context resources. It is formatted with the branded app name and comes
     * first in the description, so the step 1 search starts after its length.
     */
    private val activationModeTitleText: String by lazy { context.getString(
        R.string.subscription_sign_in_activation_title_text,
        Branded.appName
    ) }

    /**
     * Both the fitted font size and the span position in the description are computed against this
     * exact text.
     */
    private val activationUrl: String = Branded.activateUrl
    /**
     * Null until the first build; while it is null, focusing the activation button leaves the
     * current description unchanged.
     */
    private var activationModeDescriptionText: SpannableString? = null
    /**
     * Set in pixels by measureUrlTextSize on the first layout of the description view, just before
     * the layout listener builds the description.
     */
    private var urlTextSize: Float = 0f
    private var selectedMode: SignInMode = SignInMode.ActivationCode
    /**
     * The last code and resize flag passed to updateActivationCode, kept so the first-layout
     * listener can rebuild with the fitted URL size.
     */
    private var activationCode = ""
    private var resizeActivationCode = true

    // endregion

    private var activationLinkButton: View? = null
    private var passwordButton: View? = null
    /**
     * Reads as shown when contentView is VISIBLE; setting false calls hideActionButtons with no
     * arguments.
     */
    var sideMenuVisible: Boolean
        get() = contentView.visibility == View.VISIBLE
        set(value) {
            if (value) {
                showActionButtons()
            } else {
                hideActionButtons()
            }
        }

    //*******************************************************************************************
    // region Lifecycle
    //*******************************************************************************************

    init {
        // Set TV UI
        setTitle(R.string.subscription_sign_in_title_text)
        // Collapses the generic title to zero height, so the layout's own step title and
        // description carry the text.
        titleTextView?.layoutParams = titleTextView?.layoutParams?.apply { height = 0 }

        // Get handles to some views
        val stepTitle = findViewById<TextView>(R.id.subscription_step_title)

        // Setup activation button
        findViewById<View>(R.id.activation_code_button)?.apply {
            setOnClickListener { view: View -> onButtonPressed(view) }
            setOnFocusChangeListener { _, hasFocus ->
                // Update description whenever this button is focused
                if (hasFocus) {
                    // Focus selects activation mode and collapses the step title. The cached
                    // description is shown only if it has already been built.
                    selectedMode = SignInMode.ActivationCode
                    stepTitle?.layoutParams = stepTitle?.layoutParams?.apply { height = 0 }
                    if (activationModeDescriptionText != null) {
                        setDescription(activationModeDescriptionText)
                    }
                }
            }
        }.also { activationLinkButton = it }

        // Setup password button
        findViewById<View>(R.id.password_button)?.apply {
            // When password sign in is disabled the button is made invisible,
            // but still hooked up to the main layout.
            visibility = if (Branded.disablePassword) INVISIBLE else VISIBLE
            setOnClickListener { view: View -> onButtonPressed(view) }
            setOnFocusChangeListener { _, hasFocus ->
                // Update description whenever this button is focused
                if (hasFocus) {
                    selectedMode = SignInMode.Password
                    // Password mode restores the step title to wrap its content, undoing the zero
                    // height set by the activation branch.
                    stepTitle.layoutParams = stepTitle.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                    // Qualified with the outer class so the step view's setDescription is called.
                    // Here it takes a string resource id, whereas the activation branch passes a
                    // SpannableString.
                    this@TvSignInOptionsStepView.setDescription(R.string.subscription_sign_in_activation_password_description_text)
                }
            }
        }.also { passwordButton = it }

        // Added listener to measure and resize activation code and activation URL.
        tvDescriptionTextView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // The description view's width is known only after layout, so the URL size is
                // fitted first and then the description is rebuilt from the stored code. The
                // listener then removes itself so later layouts don't repeat this.
                override fun onGlobalLayout() {
                    measureUrlTextSize()
                    updateActivationCode(activationCode, resizeActivationCode)
                    tvDescriptionTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
    }

    // endregion

    override fun createContentView(container: ViewGroup) {
        // Inflates the two-button layout into the container supplied by the base view.
        inflate(context, R.layout.tv_subscription_sign_in_mode, container)
    }

    override fun showActionButtons() {
        // Slides contentView back to translationX 0 and makes it visible as the animation starts,
        // so it can be seen while sliding in.
        contentView.animate()
            .setInterpolator(AccelerateDecelerateInterpolator())
            .translationX(0f)
            .withStartAction {
                contentView.visibility = View.VISIBLE
            }.start()
    }

    override fun hideActionButtons(animate: Boolean, onEndAction: () -> Unit) {
        // Hides only when the panel is fully in place. If it is off-screen or still sliding,
        // nothing happens and onEndAction is not invoked.
        if (contentView.translationX == 0f) {
            if (animate) {
                // Slides right by the panel's own width, then marks it INVISIBLE and runs
                // onEndAction.
                contentView.animate()
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .translationX(contentView.width.toFloat())
                    .withEndAction {
                        contentView.visibility = View.INVISIBLE
                        onEndAction.invoke()
                    }
                    .start()
            } else {
                // Without animation, hiding is left to the base class.
                super.hideActionButtons(animate, onEndAction)
            }
        }
    }

    //*******************************************************************************************
    // region Methods
    //*******************************************************************************************

    // Shrinks the activation URL text size until it fits within the description view's width.
    private fun measureUrlTextSize() {
        // Starts from the activation code dimension and lowers it by one pixel per pass while the
        // URL's measured width exceeds the description view's width. For example, 40px text
        // measuring 900px in an 800px view is retried at 39px, 38px and so on. With
        // COMPLEX_UNIT_PX, applyDimension returns the value unchanged.
        val dimension = resources.getDimension(R.dimen.tv_ias_step_view_activation_code_size)
        val paint = Paint().apply {
            // Uses the description view's typeface so the measured width matches how the URL will
            // render.
            typeface = tvDescriptionTextView.typeface
            textSize = resources.getDimensionPixelSize(R.dimen.tv_ias_step_view_activation_code_size).toFloat()
        }
        var updatedDimension = dimension
        while (paint.measureText(activationUrl) > tvDescriptionTextView.width) {
            updatedDimension--

            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, updatedDimension, resources.displayMetrics
            )
        }

        urlTextSize = paint.textSize
    }

    private fun onButtonPressed(view: View) {
        // Maps the clicked view's id to a mode; any other id falls back to Password.
        val mode = when(view.id) {
            R.id.activation_code_button -> SignInMode.ActivationCode
            R.id.password_button -> SignInMode.Password
            else -> SignInMode.Password
        }

        // Does nothing when no callback is set.
        onSelectedMode?.invoke(mode)
    }

    private fun updateActivationCodeDescription(activationCode: String, resizeCodeText: Boolean = true) {
        val step1Text = context.getString(R.string.subscription_sign_in_activation_step_1_description_text)
        val step2Text = context.getString(R.string.subscription_sign_in_activation_step_2_description_text)
        val helpText = context.getString(
            R.string.subscription_sign_in_activation_help_description_text,
            Branded.helpUrl.removeHttp()
        )
        // When resizing, inserts a space after every character except the last. The regex matches
        // each character not followed by the end of input, and $0 re-emits it with a space, so
        // ABCD becomes A B C D.
        val code = if (resizeCodeText) activationCode.replace(".(?!$)".toRegex(), "$0 ") else activationCode

        // Combine the texts into the full text in the TextView
        val allText = "$activationModeTitleText\n\n" +
                "$step1Text\n" + "$activationUrl\n\n" +
                "$step2Text\n" + "$code\n\n" +
                helpText
        val allSpannable = SpannableString(allText)

        // Get the text color: black at 60% when the branded gate text color is black,
        // otherwise white at 60%.
        val textColor = if (Branded.tvIasGateTextColor != null && Branded.tvIasGateTextColor == Color.BLACK) {
            ContextCompat.getColor(context, R.color.black_60)
        } else
            ContextCompat.getColor(context, R.color.white_60)

        // Get empty line size
        val emptyLineSize = (tvDescriptionTextView.textSize * EMPTY_LINE_SIZE_FACTOR).toInt()

        // Apply spans to the strings within the activationModeDescriptionText
        var startIndex = allText.indexOf(step1Text, activationModeTitleText.length)
        // Each end index includes one extra character, the newline after the segment, so the span
        // covers it too. Searching from the title's length skips any match inside the title.
        var endIndex = startIndex + step1Text.length + 1
        // Note: the -1 moves one character back to the leading "\n", which is shrunk in size
        allSpannable.setSpan(AbsoluteSizeSpan(emptyLineSize), startIndex - 1, startIndex, 0)
        allSpannable.setSpan(ForegroundColorSpan(textColor), startIndex, endIndex, 0)

        // Apply span for the activation URL
        startIndex = allText.indexOf(activationUrl, endIndex)
        // Searching from the previous end keeps the match after step 1. The URL gets the fitted
        // urlTextSize and bold style.
        endIndex = startIndex + activationUrl.length + 1
        allSpannable.setSpan(AbsoluteSizeSpan(urlTextSize.toInt()), startIndex, endIndex, 0)
        allSpannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, 0)

        // Apply span for step 2 text
        startIndex = allText.indexOf(step2Text, endIndex)
        // Note: the -1 moves one character back to the leading "\n", which is shrunk in size
        allSpannable.setSpan(AbsoluteSizeSpan(emptyLineSize), startIndex - 1, startIndex, 0)
        // Step 2 is colored like step 1 and includes its trailing newline.
        endIndex = startIndex + step2Text.length + 1
        allSpannable.setSpan(ForegroundColorSpan(textColor), startIndex, endIndex, 0)

        // Apply span for the activation code
        startIndex = allText.indexOf(code, endIndex)
        // With the default empty code, indexOf returns endIndex itself, so the sized and bold span
        // covers only the following newline. Without resizing, the code keeps the view's default
        // size and style.
        endIndex = startIndex + code.length + 1
        if (resizeCodeText) {
            allSpannable.setSpan(
                AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.tv_ias_step_view_activation_code_size)),
                startIndex,
                endIndex,
                0
            )
            allSpannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, 0)
        }

        // Apply span for help text
        startIndex = allText.indexOf(helpText, endIndex)
        // Note: the -1 moves one character back to the leading "\n", which is shrunk in size
        allSpannable.setSpan(AbsoluteSizeSpan(emptyLineSize), startIndex - 1, startIndex, 0)
        // The help color runs to the end of the text because help is the last segment and has no
        // trailing newline.
        allSpannable.setSpan(ForegroundColorSpan(textColor), startIndex, allText.length, 0)

        // Only caches the result; updateActivationCode decides whether it is displayed.
        activationModeDescriptionText = allSpannable
    }

    /**
     * Stores the code and flag for the first-layout rebuild, then rebuilds the description. The
     * new text is shown only while activation mode is selected, so text shown for the password
     * button is not overwritten.
     */
    fun updateActivationCode(activationCode: String = "", resizeCodeText: Boolean = true) {
        this.activationCode = activationCode
        resizeActivationCode = resizeCodeText
        updateActivationCodeDescription(activationCode, resizeCodeText)

        if (selectedMode == SignInMode.ActivationCode) {
            setDescription(activationModeDescriptionText)
        }
    }

    // endregion
}
