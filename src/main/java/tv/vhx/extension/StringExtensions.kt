package tv.vhx.extension

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.Patterns

/**
 * False for null; the whole text must match, not just a part of it.
 */
fun CharSequence?.isEmail(): Boolean = this != null && Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** The text with [part] (all of it by default) underlined. */
fun String.underline(part: String = this): CharSequence = SpannableString(this).apply {
    // Only the first occurrence is underlined; if part is absent, the text comes back without a
    // span.
    val start = indexOf(part)
    if (start >= 0) setSpan(UnderlineSpan(), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

fun String.removeHttp() = replaceFirst(Regex("^https?://"), "")

fun String?.getValueOrEmpty() = this ?: ""

fun Long?.orZero() = this ?: 0L

fun Int?.orZero() = this ?: 0

fun asInt(value: Boolean) = if (value) 1 else 0

/** Maps each element, leaving out those that map to null. */
fun <T, R : Any> List<T>.flattenMap(transform: (T) -> R?): List<R> = mapNotNull(transform)

/** Logs under the receiver's name (or the receiver itself when it is a String). */
fun Any.debugLog(message: String, throwable: Throwable? = null) {
    Log.d(this as? String ?: javaClass.simpleName, message, throwable)
}

/** Logs under the tag's name, as [Any.debugLog] does. */
fun debugLog(tag: Any, message: String) = tag.debugLog(message)
