/*
 * Runs HomeActivity under Robolectric against the ApiServerRule server and steps the paused main
 * looper by hand, so the splash's timed removal and each fragment transaction happen only when the
 * test allows. The one test follows start-up in order: splash and tab bar shown, splash gone after
 * SPLASH_SCREEN_DURATION, branded product and opt-in default loaded, tab bar hidden once a
 * fragment is pushed, and shown again after back.
 */
package tv.vhx.home

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.ApiServerRule
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.branded.BrandedManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * idleFor moves the looper's fake clock forward by millis and runs every task due in that
     * span, so delayed posts such as the splash removal fire only here.
     */
    private fun runFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun startsWithSplashThenShowsTabBarOnlyAtTheRootOfTheBackStack() {
        VHXApplication.preferences.isBrowsingEnabled = true // a visitor who chose to browse: no gate
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<View>(R.id.home_splash_screen))
        assertEquals(View.VISIBLE, activity.homeTabBarFragment!!.requireView().visibility)

        runFor(HomeActivity.SPLASH_SCREEN_DURATION)
        assertNull(activity.findViewById<View>(R.id.home_splash_screen))
        // the start also loads the brand's product and the server's marketing opt-in default
        api.waitUntil { BrandedManager.brandedProduct?.id == 1L && VHXApplication.preferences.marketingOptInDefault }

        // A plain Fragment is enough to deepen the back stack, and the tab bar's visibility is
        // expected to follow the stack depth.
        activity.navigateToFragment(Fragment(), "pushed")
        runFor(200)
        assertEquals(View.GONE, activity.homeTabBarFragment!!.requireView().visibility)

        activity.onBackPressed()
        runFor(200)
        assertEquals(View.VISIBLE, activity.homeTabBarFragment!!.requireView().visibility)
    }
}
