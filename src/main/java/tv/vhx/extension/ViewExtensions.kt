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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.properties.ReadOnlyProperty
import tv.vhx.R

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

fun View.fadeIn() {
    // Animates alpha only; the caller makes the view visible first, as show() does.
    animate().alpha(1f)
}

fun TextView.addOnTextChangedListener(onTextChanged: (CharSequence?, Int, Int, Int) -> Unit) {
    // Only the change callback is forwarded; the before and after callbacks do nothing.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onTextChanged(s, start, before, count)
        override fun afterTextChanged(s: Editable?) {}
    })
}

/** Makes [text], where it appears in this view's text, a link to [url]. */
fun TextView.linkify(text: String, url: String) {
    // Wraps the current text, so spans already on it are kept.
    val spannable = SpannableString(this.text)
    val start = spannable.indexOf(text)
    // Text not found: the view is left as it is.
    if (start < 0) return
    spannable.setSpan(URLSpan(url), start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.text = spannable
    // Without a link movement method, the URL span does not respond to taps.
    movementMethod = LinkMovementMethod.getInstance()
}

/** Scales the image to the view's width and keeps its top edge in place. */
fun ImageView.scaleTopCenter() {
    // imageMatrix takes effect only with the MATRIX scale type.
    scaleType = ImageView.ScaleType.MATRIX
    // Recomputed on each layout, as the width can change. With no drawable, or no intrinsic width,
    // nothing is set. E.g. a 400px-wide image in a 1200px view scales by 3.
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
    // A null context or a finishing activity shows nothing; a context with no activity behind it
    // still shows the dialog.
    if (this == null || getAsActivity()?.isFinishing == true) return
    AlertDialog.Builder(this, R.style.ThemedDialog).also(setup).show()
}

/** A view of this view's layout, looked up once on first read. */
fun <T : View> View.lazyBind(@IdRes id: Int): Lazy<T?> = lazy { findViewById<T>(id) }

/** The activity behind this context, unwrapping context wrappers. */
fun Context.getAsActivity(): Activity? {
    var context: Context? = this
    // Unwraps base contexts until an Activity or a non-wrapper is reached; the latter gives null.
    while (context is ContextWrapper && context !is Activity) context = context.baseContext
    return context as? Activity
}

/** Starts the fragment's postponed enter transition once [sharedElement] is about to be drawn. */
fun Fragment.scheduleStartPostponedTransition(sharedElement: View) {
    sharedElement.viewTreeObserver.addOnPreDrawListener(object : android.view.ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // Removed first, so the transition starts only once; returning true lets this frame
            // draw.
            sharedElement.viewTreeObserver.removeOnPreDrawListener(this)
            startPostponedEnterTransition()
            return true
        }
    })
}

/** Changes only the given sides of the padding. */
fun View.setPadding(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) =
        setPadding(left, top, right, bottom)

/** Changes only the given sides of the margins. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        // Null sides keep their current margin; without MarginLayoutParams, nothing changes.
        it.setMargins(left ?: it.leftMargin, top ?: it.topMargin, right ?: it.rightMargin, bottom ?: it.bottomMargin)
        // Assigned back so the view lays out again with the new margins.
        layoutParams = it
    }
}

/** Hides the view, fading it out when [animate]. */
fun View.hide(animate: Boolean = true) {
    // The view goes GONE only when the fade ends, with alpha left at 0; show() restores it.
    if (animate) animate().alpha(0f).withEndAction { visibility = View.GONE } else visibility = View.GONE
}

/** Shows the view, fading it in when [animate]. */
fun View.show(animate: Boolean = true) {
    // Made visible first so the fade can be seen; without animation, alpha is reset straight to 1.
    visibility = View.VISIBLE
    if (animate) fadeIn() else alpha = 1f
}

fun View.onClick(action: View.() -> Unit) = setOnClickListener { it.action() }

/**
 * Takes this group's layout params without attaching; the caller adds the view.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

fun Disposable.addToContainer(container: CompositeDisposable) {
    container.add(this)
}
