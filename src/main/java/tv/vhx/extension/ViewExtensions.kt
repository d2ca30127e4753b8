package tv.vhx.extension

import android.content.Context
import android.content.ContextWrapper
import android.app.Activity
import android.graphics.Matrix
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import tv.vhx.R

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

fun View.fadeIn() {
    animate().alpha(1f)
}

fun TextView.addOnTextChangedListener(onTextChanged: (CharSequence?, Int, Int, Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onTextChanged(s, start, before, count)
        override fun afterTextChanged(s: Editable?) {}
    })
}

/** Makes [text], where it appears in this view's text, a link to [url]. */
fun TextView.linkify(text: String, url: String) {
    val spannable = SpannableString(this.text)
    val start = spannable.indexOf(text)
    if (start < 0) return
    spannable.setSpan(URLSpan(url), start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}

/** Scales the image to the view's width and keeps its top edge in place. */
fun ImageView.scaleTopCenter() {
    scaleType = ImageView.ScaleType.MATRIX
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        val drawableWidth = drawable?.intrinsicWidth?.takeIf { it > 0 } ?: return@addOnLayoutChangeListener
        val scale = width.toFloat() / drawableWidth
        imageMatrix = Matrix().apply { setScale(scale, scale) }
    }
}

/** A view of the fragment's current layout, looked up on each read. */
fun <T : View> Fragment.lazyBind(@IdRes id: Int) = ReadOnlyProperty<Fragment, T?> { fragment, _ -> fragment.view?.findViewById(id) }

/** Builds and shows an alert dialog, unless the activity behind this context is finishing. */
fun Context?.showDialogIfNotFinishing(setup: (AlertDialog.Builder) -> Unit) {
    var context = this
    while (context is ContextWrapper && context !is Activity) context = context.baseContext
    if (this == null || (context as? Activity)?.isFinishing == true) return
    AlertDialog.Builder(this, R.style.ThemedDialog).also(setup).show()
}
