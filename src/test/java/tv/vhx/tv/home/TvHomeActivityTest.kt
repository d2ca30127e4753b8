/*
 * Starts TvHomeActivity with the television qualifier and checks that a visitor on a fresh start
 * lands on the TvSubscriptionFragment gate, resumed and shown.
 */
package tv.vhx.tv.home

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.vhx.tv.subscription.TvSubscriptionFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvHomeActivityTest {

    @Test
    fun aNewVisitorMeetsTheTvGate() {
        val activity = Robolectric.buildActivity(TvHomeActivity::class.java).setup().get()
        // The gate is found by its class name used as the fragment tag.
        val gate = activity.supportFragmentManager.findFragmentByTag(TvSubscriptionFragment::class.java.name)
        assertTrue(gate!!.isResumed && gate.requireView().isShown)
    }
}
