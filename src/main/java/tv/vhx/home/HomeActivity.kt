package tv.vhx.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.BrandedManager
import tv.vhx.browse.BrowseFragment
import tv.vhx.inapp.SubscriptionHandler
import tv.vhx.inapp.newSubscriptionHandler
import tv.vhx.ui.subscription.LaunchOptions
import tv.vhx.ui.subscription.SubscriptionFragment

class HomeActivity : AppCompatActivity() {

    companion object {
        const val SPLASH_SCREEN_DURATION = 1_500L
        const val SUBSCRIPTION_FRAGMENT = "SUBSCRIPTION_FRAGMENT"
    }

    var subscriptionHandler: SubscriptionHandler? = null
        private set

    lateinit var splashScreen: View
        private set

    lateinit var browseFragment: BrowseFragment
        private set

    val homeTabBarFragment: HomeTabBarFragment?
        get() = supportFragmentManager.findFragmentById(R.id.home_tab_bar) as? HomeTabBarFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        subscriptionHandler = newSubscriptionHandler(this)
        splashScreen = findViewById(R.id.home_splash_screen)
        if (savedInstanceState == null) {
            browseFragment = BrowseFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.home_content, browseFragment)
                    .add(R.id.home_tab_bar, HomeTabBarFragment())
                    .commitNow()
            // A new visitor meets the gate first, until signed in or browsing.
            if (!VHXApplication.preferences.isLoggedIn && !VHXApplication.preferences.isBrowsingEnabled) {
                launchSubscriptionGate(LaunchOptions())
            }
        } else {
            browseFragment = supportFragmentManager.findFragmentById(R.id.home_content) as BrowseFragment
        }
        supportFragmentManager.addOnBackStackChangedListener(BackStackListener(this))
        VHXApplication.uiHandler.postDelayed(DismissSplashScreenRunnable(splashScreen, this, SPLASH_SCREEN_DURATION), SPLASH_SCREEN_DURATION)
        BrandedManager.loadBrandedProduct().subscribeBy(onError = ThrowableIgnorer)
        VimeoOTTApiClient.publicApi.getMarketingOptInDefault().subscribe(MarketingOptInConsumer, ErrorIgnoringConsumer)
    }

    /**
     * Pushes the fragment over the current screen, on the back stack under the given tag.
     */
    fun navigateToFragment(fragment: Fragment, tag: String, sharedElement: View? = null) {
        supportFragmentManager.beginTransaction().apply {
            if (sharedElement != null) {
                val transitionName = sharedElement.transitionName
                fragment.arguments = (fragment.arguments ?: Bundle()).apply { putString("transition_name", transitionName) }
                addSharedElement(sharedElement, transitionName)
            }
            replace(R.id.home_content, fragment, tag)
            addToBackStack(tag)
        }.commit()
    }

    /**
     * Shows the subscription gate over the current screen.
     */
    fun launchSubscriptionGate(options: LaunchOptions) {
        val (enter, exit, popEnter, popExit) = options.launchAnimation.animationArray
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .add(R.id.home_content, SubscriptionFragment.newInstance(options.skipStart), SUBSCRIPTION_FRAGMENT)
                .addToBackStack(SUBSCRIPTION_FRAGMENT)
                .commit()
    }

    /**
     * Ends the session (after the API endpoint changed) and shows the gate again.
     */
    fun signOut() {
        VHXApplication.preferences.signOut()
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        launchSubscriptionGate(LaunchOptions())
    }

    /**
     * The new subscription opens the brand's content: its product is loaded again.
     */
    fun onSubscribeSuccess() {
        BrandedManager.loadBrandedProduct().subscribeBy(onError = ThrowableIgnorer)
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

    override fun onBackPressed() {
        val top = supportFragmentManager.findFragmentById(R.id.home_content) as? BaseFragment
        if (top?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
