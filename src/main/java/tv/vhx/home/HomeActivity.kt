package tv.vhx.home

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.BrandedManager
import tv.vhx.browse.BrowseFragment

class HomeActivity : AppCompatActivity() {

    companion object {
        const val SPLASH_SCREEN_DURATION = 1_500L
    }

    lateinit var splashScreen: View
        private set

    lateinit var browseFragment: BrowseFragment
        private set

    val homeTabBarFragment: HomeTabBarFragment?
        get() = supportFragmentManager.findFragmentById(R.id.home_tab_bar) as? HomeTabBarFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        splashScreen = findViewById(R.id.home_splash_screen)
        if (savedInstanceState == null) {
            browseFragment = BrowseFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.home_content, browseFragment)
                    .add(R.id.home_tab_bar, HomeTabBarFragment())
                    .commitNow()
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

    override fun onBackPressed() {
        val top = supportFragmentManager.findFragmentById(R.id.home_content) as? BaseFragment
        if (top?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
