/*
 * Sets up process-wide state when the process starts and exposes it through companion members: the
 * application object, a main-thread Handler, the Preferences store and the Room database. Android
 * calls Application.onCreate before any activity, service or receiver is created, and onCreate
 * must run before any of the lateinit companion properties is read, or reading it throws
 * UninitializedPropertyAccessException. The companion also offers helpers for strings, colors,
 * toasts, the install source, the version name and contacting support.
 */
package tv.vhx

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.room.Room
import io.sentry.android.core.SentryAndroid
import tv.vhx.api.analytics.SentryOptionsConfiguration
import tv.vhx.api.client.local.VHXDatabase
import tv.vhx.util.Branded
import tv.vhx.util.ToastHelper

class VHXApplication : Application() {

    companion object {
        lateinit var context: VHXApplication
            private set

        /**
         * Built when the class loads, against the main looper, so anything posted to it runs on
         * the UI thread whichever thread posts it.
         */
        val uiHandler = Handler(Looper.getMainLooper())

        lateinit var preferences: Preferences
            private set

        lateinit var database: VHXDatabase
            private set

        val res: Resources
            get() = context.resources

        fun getString(@StringRes id: Int, vararg formatArgs: Any): String = context.getString(id, *formatArgs)

        fun getColor(@ColorRes id: Int): Int = context.getColor(id)

        fun showToast(@StringRes message: Int) = ToastHelper.showToast(context, message)

        fun showToast(message: String) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()

        /** Amazon's Appstore installed the app, so purchases go through Amazon's store. */
        @Suppress("DEPRECATION")
        val wasInstalledFromAmazon: Boolean
            get() = context.packageManager.getInstallerPackageName(context.packageName) == "com.amazon.venezia"

        /**
         * versionName may be null; that case gives an empty string.
         */
        val displayVersion: String
            get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

        /** Writes to support by e-mail, or opens the help center when no e-mail app is there. */
        fun openZendeskActivityOrEmail(context: Context) {
            // The support address comes from a branded string resource.
            val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.branded_support_email)))
            try {
                // With no app to handle the mailto intent, startActivity throws
                // ActivityNotFoundException and the help URL is opened instead.
                context.startActivity(email)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Branded.helpUrl)))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        // Preferences must be assigned before the Sentry line below, which reads the base URL from
        // it.
        preferences = Preferences(this)
        // The builder only configures the database; the vhx.db file is opened on first use.
        database = Room.databaseBuilder(this, VHXDatabase::class.java, "vhx.db").build()
        // Uses the stored base URL, so a base URL changed in preferences takes effect here only on
        // the next process start.
        SentryAndroid.init(this, SentryOptionsConfiguration(preferences.baseUrl))
    }
}
