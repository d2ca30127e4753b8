/*
 * Checks the crash-reporting options: those the app installs at start, and those
 * SentryOptionsConfiguration builds for a QA API base URL on a television.
 */
package tv.vhx.api.analytics

import io.sentry.android.core.SentryAndroidOptions
import io.sentry.core.Sentry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.vhx.R
import tv.vhx.VHXApplication

@RunWith(RobolectricTestRunner::class)
class SentryOptionsConfigurationTest {

    @Test
    fun theAppStartsCrashReportingForProduction() {
        // Reads the options already installed under the test application, with no configuration of
        // its own: production environment, the phone DSN, no debug and no ANR reporting.
        val options = Sentry.options as SentryAndroidOptions
        assertEquals("production", options.environment)
        assertEquals(VHXApplication.getString(R.string.ott_android_dsn), options.dsn)
        assertFalse(options.isDebug)
        assertFalse(options.isAnrEnabled)
    }

    @Test
    @Config(qualifiers = "television")
    fun aQaServerIsNamedByItsWholeNumberAndTvsReportToTheirOwnProject() {
        // A fresh options object is configured from the QA host. The host's number becomes the
        // environment, the television qualifier selects the TV DSN resource, and debug is on.
        val options = SentryAndroidOptions().also { SentryOptionsConfiguration("https://api.qa12.streaming.example").configure(it) }
        assertEquals("qa12", options.environment)
        assertEquals(VHXApplication.getString(R.string.ott_android_tv_dsn), options.dsn)
        assertTrue(options.isDebug)
    }
}
