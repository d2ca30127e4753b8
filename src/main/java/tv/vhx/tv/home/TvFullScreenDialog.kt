/*
 * Builds and shows a full-screen TV dialog with an optional header, a title, up to two buttons and
 * an optional app version line. Each setter stores its value in a field and returns the dialog, so
 * calls can be chained. The lifecycle methods read those fields later, so setters must be called
 * before the dialog is shown. onCreate sends the analytics screen event, and onViewCreated fills
 * the layout and wires each button to run its action and then dismiss. onDismiss forwards to the
 * dismiss listener, and the sign-out factory sends both buttons' results to the target fragment's
 * onActivityResult.
 */
package tv.vhx.tv.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.Screen
import tv.vhx.util.ui.theme.ThemeManager

class TvFullScreenDialog : DialogFragment() {

    companion object {
        /**
         * Request code that the sign-out factory passes to setTargetFragment, so targetRequestCode
         * inside its button actions is 100.
         */
        const val SIGN_OUT_CODE = 100
        // For referencing data sent to the target fragment for onActivityResult
        const val CODE_CANCEL = 0
        const val CODE_CONFIRM = 1

        /**
         * No header is set here, so onViewCreated hides the header view. Cancel calls
         * targetFragment.onActivityResult(100, 0, null) and confirm calls it with (100, 1, null);
         * the dialog is dismissed after either call.
         */
        fun newInstanceForSignOut(targetFragment: Fragment): TvFullScreenDialog {
            return TvFullScreenDialog().apply {
                setTitle(R.string.settings_dialog_sign_out_confirmation_title_text)
                setTargetFragment(targetFragment, SIGN_OUT_CODE)

                /**
                 * Sets the callback for the cancel button
                 */
                setupCancelButton(
                    R.string.general_cancel_button,
                    action = { targetFragment.onActivityResult(targetRequestCode, CODE_CANCEL, null) }
                )

                /**
                 * Sets the callback for the confirm button
                 */
                setupConfirmButton(
                    R.string.settings_option_sign_out_text,
                    action = { targetFragment.onActivityResult(targetRequestCode, CODE_CONFIRM, null) }
                )
            }
        }

        fun newInstance(
            header: String,
            title: String,
            screen: Screen? = null
        ) : TvFullScreenDialog {
            val dialog = TvFullScreenDialog()
            dialog.setHeader(header)
            dialog.setTitle(title)

            // The screen is optional; without one, onCreate sends no analytics event.
            screen?.let { dialog.setScreen(it) }

            return dialog
        }
    }

    private var headerString: String? = null

    private var titleString: String? = null

    /**
     * 0 means no text was set, and onViewCreated then hides the cancel button;
     * confirmButtonTextRes follows the same rule.
     */
    private var cancelButtonTextRes: Int = 0
    private var cancelButtonAction: (()-> Unit)? = null

    private var confirmButtonTextRes: Int = 0
    private var confirmButtonAction: (()-> Unit)? = null

    private var screen: Screen? = null

    private var onDismissListener: ((DialogInterface)->Unit)? = null

    /**
     * show app version
     */

    private var showAppVersion = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TvFullScreenDialog);

        // The screen is read only here, so setScreen has an effect only if it is called before the
        // fragment is created.
        screen?.let { AnalyticsClient.sendScreenEvent(it) }
    }

    override fun onStart() {
        super.onStart()
        // When dialog is null the window is left unchanged; otherwise it fills the screen in both
        // directions and uses the fade animations.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setWindowAnimations(R.style.TvDialogFadeAnimation)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_tv_fullscreen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null header hides the header view instead of showing empty text.
        if (headerString != null) {
            requireView().findViewById<TextView>(R.id.header).text = headerString
            requireView().findViewById<TextView>(R.id.header).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.header).visibility = View.GONE
        }

        // titleString can be null, which leaves the title view empty.
        requireView().findViewById<TextView>(R.id.title).text = titleString
        // The focus color is resolved once and captured by both focus listeners below.
        val selectedBtnColor = ContextCompat.getColor(view.context, R.color.focusColor)

        if (cancelButtonTextRes != 0) {
            requireView().findViewById<Button>(R.id.cancelButton).setText(cancelButtonTextRes)
            requireView().findViewById<Button>(R.id.cancelButton).visibility = View.VISIBLE
            // The stored action runs before dismiss, so a target fragment gets its result before
            // the dialog closes; with no action, a click only dismisses.
            requireView().findViewById<Button>(R.id.cancelButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    cancelButtonAction?.invoke()
                    dismiss();
                }
            })

            // The focused button's text uses the color ThemeManager derives from the focus color,
            // and unfocused text goes back to white.
            requireView().findViewById<Button>(R.id.cancelButton).onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        requireView().findViewById<Button>(R.id.cancelButton).setTextColor(ThemeManager.getTextColor(selectedBtnColor))
                    } else {
                        requireView().findViewById<Button>(R.id.cancelButton).setTextColor(ContextCompat.getColor(view.context, R.color.white))
                    }
                }
            }
        } else {
            requireView().findViewById<Button>(R.id.cancelButton).visibility = View.GONE
        }

        // The same rules apply as for the cancel button: a resource of 0 hides it, and a click
        // runs the action and then dismisses.
        if (confirmButtonTextRes != 0) {
            requireView().findViewById<Button>(R.id.confirmButton).setText(confirmButtonTextRes)
            requireView().findViewById<Button>(R.id.confirmButton).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.confirmButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirmButtonAction?.invoke()
                    dismiss();
                }
            })

            requireView().findViewById<Button>(R.id.confirmButton).onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        requireView().findViewById<Button>(R.id.confirmButton).setTextColor(ThemeManager.getTextColor(selectedBtnColor))
                    } else {
                        requireView().findViewById<Button>(R.id.confirmButton).setTextColor(ContextCompat.getColor(view.context, R.color.white))
                    }
                }
            }
        } else {
            requireView().findViewById<Button>(R.id.confirmButton).visibility = View.GONE
        }

        // The ?.let skips this block when the inflated layout has no app_version view. Visibility
        // comes from the flag that show(fragmentManager, showAppVersion) stored.
        view.findViewById<TextView>(R.id.app_version)?.let {

            it.visibility = if(showAppVersion) View.VISIBLE else View.GONE
            it.text = VHXApplication.displayVersion
        }
    }

    /**
     * The listener runs on every dismissal, including the ones that either button's click
     * triggers.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        onDismissListener?.invoke(dialog)
    }

    fun setHeader(header: String): TvFullScreenDialog {
        headerString = header

        return this
    }

    /**
     * The string is resolved now through VHXApplication, so the stored header is fixed text.
     */
    fun setHeader(@StringRes stringRes: Int): TvFullScreenDialog {
        headerString = VHXApplication.getString(stringRes)

        return this
    }

    fun setTitle(title: String): TvFullScreenDialog {
        titleString = title

        return this
    }

    fun setTitle(@StringRes stringRes: Int): TvFullScreenDialog {
        titleString = VHXApplication.getString(stringRes)

        return this
    }

    fun setScreen(screen: Screen): TvFullScreenDialog {
        this.screen = screen

        return this
    }

    /**
     * Passing 0 for stringRes leaves the button hidden. A later call replaces both the text and
     * the action.
     */
    fun setupCancelButton(
        @StringRes stringRes: Int,
        action: (()-> Unit)? = null
    ): TvFullScreenDialog {
        cancelButtonTextRes = stringRes
        cancelButtonAction = action

        return this
    }

    fun setupConfirmButton(
        @StringRes stringRes: Int,
        action: (()-> Unit)? = null
    ): TvFullScreenDialog {
        confirmButtonTextRes = stringRes
        confirmButtonAction = action

        return this
    }

    /**
     * Calling this with no argument clears a listener that was set earlier.
     */
    fun setOnDismissListener(onDismissListener: ((DialogInterface)->Unit)? = null): TvFullScreenDialog {
        this.onDismissListener = onDismissListener

        return this
    }

    /**
     * The flag is stored before showing so that onViewCreated sees it, and the class name serves
     * as the fragment tag.
     */
    fun show(fragmentManager: FragmentManager, showAppVersion: Boolean = false) {
        this.showAppVersion = showAppVersion

        show(fragmentManager, TvFullScreenDialog::class.java.name)
    }
}
