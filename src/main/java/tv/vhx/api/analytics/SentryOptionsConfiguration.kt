/*
 * Fills in Sentry's options when error reporting starts: a DSN chosen by device kind from string
 * resources, an environment and debug flag derived from the API base URL, the app version as
 * release, ANR reporting off and session tracking on.
 */
package tv.vhx.api.analytics

import io.sentry.android.core.SentryAndroidOptions
import io.sentry.core.Sentry
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.util.Branded
import tv.vhx.util.Device

internal class SentryOptionsConfiguration(private val baseUrl: String) :
        Sentry.OptionsConfiguration<SentryAndroidOptions> {

    override fun configure(options: SentryAndroidOptions) {
        // Fire TV is checked first, so a Fire TV gets its own DSN even if its type would also
        // count as TV.
        options.dsn = when {
            Device.isFireTv -> VHXApplication.getString(R.string.ott_fire_tv_dsn)
            Device.Type.TV == Device.type -> VHXApplication.getString(R.string.ott_android_tv_dsn)
            else -> VHXApplication.getString(R.string.ott_android_dsn)
        }
        // Non-production environments are named "qa" plus the number found in the base URL
        options.environment = when (baseUrl) {
            "https://api.streaming.example" -> "production"
            else -> "qa" + Regex("[0-9]+").find(baseUrl)?.value.orEmpty()
        }
        options.release = Branded.getOttVersion()
        // Debug output is on for every base URL except the production one.
        options.isDebug = baseUrl != "https://api.streaming.example"
        options.isAnrEnabled = false
        options.isEnableSessionTracking = true
    }
}
