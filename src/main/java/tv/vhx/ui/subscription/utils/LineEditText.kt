package tv.vhx.ui.subscription.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import tv.vhx.R
import tv.vhx.extension.addOnTextChangedListener
import tv.vhx.extension.hideKeyboard

/**
 * A text field of the gate on phones and tablets (android:hint, android:inputType), underlined in
 * red while its text fails [textValidator].
 */
class LineEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val editText: EditText? = EditText(context).apply {
        setSingleLine()
        setTextColor(context.getColor(R.color.white))
        setHintTextColor(context.getColor(R.color.white_60))
    }

    val text: String?
        get() = editText?.text?.toString()

    var textValidator: ((String?) -> Boolean)? = null
    var onTextChangedAction: ((String?) -> Unit)? = null
    var onEditingDoneAction: ((String?, Int) -> Unit)? = null

    /** Whether each change is validated; otherwise only [validate] shows the error. */
    var validateWhileEditing = true

    init {
        orientation = VERTICAL
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint, android.R.attr.inputType)).apply {
            editText?.hint = getText(0)
            // Plain text when the layout sets no inputType.
            editText?.inputType = getInt(1, EditorInfo.TYPE_CLASS_TEXT)
            recycle()
        }
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText?.addOnTextChangedListener { _, _, _, _ ->
            if (validateWhileEditing) validate() else showError(false)
            onTextChangedAction?.invoke(text)
        }
        editText?.setOnEditorActionListener { _, actionId, _ ->
            onEditingDoneAction?.invoke(text, actionId)
            // The action is reported as consumed only when a handler is set; otherwise the IME's
            // default behaviour runs.
            onEditingDoneAction != null
        }
    }

    /** Runs the validator and shows the error state when it fails. */
    fun validate(): Boolean {
        // With no validator every text is valid, including null.
        val valid = textValidator?.invoke(text) ?: true
        showError(!valid)
        return valid
    }

    private fun showError(error: Boolean) {
        // A null tint brings back the default underline colour.
        editText?.backgroundTintList = if (error) context.getColorStateList(R.color.error) else null
    }
}

/** Touching [root] outside the fields clears their focus and hides the keyboard. */
fun dismissKeyboardOnTouchFor(root: View, fields: List<EditText?>) {
    // Only fields that currently have focus are cleared; null entries are skipped.
    root.setOnTouchListener { view, _ ->
        fields.filterNotNull().filter { it.hasFocus() }.forEach {
            it.clearFocus()
            it.hideKeyboard()
        }
        view.performClick()
        // Returning false lets the touch go on to other handlers; performClick keeps accessibility
        // click events.
        false
    }
}
