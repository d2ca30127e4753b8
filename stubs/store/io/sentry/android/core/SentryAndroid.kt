// Stand-in for Sentry's Android SDK 2.x (io.sentry.android.core, not served): see
// io.sentry.core.Sentry; the options are configured and kept, nothing is sent.
package io.sentry.android.core

import android.content.Context
import io.sentry.core.Sentry
import io.sentry.core.SentryOptions

class SentryAndroidOptions : SentryOptions() {
    /**
     * No ANR detection runs here.
     */
    var isAnrEnabled = true
}

object SentryAndroid {
    @JvmStatic
    fun init(context: Context, configuration: Sentry.OptionsConfiguration<SentryAndroidOptions>) {
        Sentry.options = SentryAndroidOptions().also { configuration.configure(it) }
    }
}
