/*
 * Hosts the TV home screen and its subscription handler, and passes the activity's resume, result
 * and destroy callbacks on to that handler. On a first start, a visitor who is neither signed in
 * nor browsing gets the subscription gate placed on the back stack. Back presses go first to the
 * fragment on top of the content container. updatePermission refreshes the stored customer through
 * a SubscriptionManager built on the handler.
 */
package tv.vhx.tv.home

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.SubscriptionHandler
import tv.vhx.inapp.newSubscriptionHandler
import tv.vhx.permission.PermissionManager
import tv.vhx.tv.TvBaseFragment
import tv.vhx.tv.subscription.TvSubscriptionFragment

class TvHomeActivity : FragmentActivity() {

    var subscriptionHandler: SubscriptionHandler? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_home)
        subscriptionHandler = newSubscriptionHandler(this)
        // A new visitor meets the gate first, until signed in or browsing.
        if (savedInstanceState == null && !VHXApplication.preferences.isLoggedIn && !VHXApplication.preferences.isBrowsingEnabled) {
            // This runs only on a first creation: after recreation the fragment manager restores
            // the gate itself, and adding it again would stack a second gate.
            supportFragmentManager.beginTransaction()
                    .add(R.id.tv_home_content, TvSubscriptionFragment.newInstance(TvSubscriptionFragment.LaunchMode.START), TvSubscriptionFragment::class.java.name)
                    .addToBackStack(null)
                    .commit()
        }
    }

    /** Refreshes the customer, and with it what the user may watch. */
    fun updatePermission() {
        // The completion callback is empty, so the only effect is the stored customer that the
        // refresh updates.
        subscriptionHandler?.let { PermissionManager.updatePermissionStatus(SubscriptionManager(this, it)) {} }
    }

    override fun onResume() {
        super.onResume()
        subscriptionHandler?.onResume()
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        subscriptionHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptionHandler?.onDestroy()
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onBackPressed() {
        val top = supportFragmentManager.findFragmentById(R.id.tv_home_content) as? TvBaseFragment
        // If the top fragment is not a TvBaseFragment, or it returns false, the activity handles
        // back the usual way.
        if (top?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
