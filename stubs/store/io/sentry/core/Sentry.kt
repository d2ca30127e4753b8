// Stand-in for Sentry's Android SDK 2.x core (io.sentry.core, not served): the crash-reporting
// service is not rebuilt. init keeps the options that the app gives; captured exceptions are
// written to the log under the configured environment and never sent anywhere.
package io.sentry.core

import android.util.Log

open class SentryOptions {
    var dsn: String? = null
    var environment: String? = null
    var release: String? = null
    var isDebug = false
    var isEnableSessionTracking = false
}

object Sentry {
    fun interface OptionsConfiguration<T : SentryOptions> {
        fun configure(options: T)
    }

    @JvmStatic
    var options: SentryOptions? = null
        internal set

    @JvmStatic
    fun captureException(throwable: Throwable) {
        Log.e("Sentry", "[${options?.environment}] ${throwable.message}", throwable)
    }
}
