/*
 * Shows a string resource as a long toast, and nothing at all when the context is null.
 */
package tv.vhx.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastHelper {
    fun showToast(context: Context?, @StringRes message: Int) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }
}
