package tv.vhx

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings and session state, kept in SharedPreferences.
 */
class Preferences(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("vhx_preferences", Context.MODE_PRIVATE)
}
