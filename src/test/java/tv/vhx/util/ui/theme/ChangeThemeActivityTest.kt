/*
 * Checks that the theme activity's reset button removes the stored theme, finishes with RESULT_OK,
 * and stays disabled until a second of main-looper time has passed.
 */
package tv.vhx.util.ui.theme

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.R
import tv.vhx.VHXApplication

@RunWith(RobolectricTestRunner::class)
class ChangeThemeActivityTest {

    @Test
    fun resettingForgetsThePickedThemeAndReturnsOk() {
        // The theme is written to the vhx_preferences file; commit stores it synchronously, before
        // the activity is built.
        val prefs = VHXApplication.context.getSharedPreferences("vhx_preferences", Context.MODE_PRIVATE)
        prefs.edit().putString("theme", "dark").commit()
        val activity = Robolectric.buildActivity(ChangeThemeActivity::class.java).setup().get()
        val reset = activity.findViewById<View>(R.id.change_theme_reset_button)

        reset.performClick()
        assertFalse(prefs.contains("theme"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        assertFalse(reset.isEnabled) // a second tap within the delay does nothing
        // Advances the paused looper's clock by one second, running the delayed task that enables
        // the button again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(reset.isEnabled)
    }
}
