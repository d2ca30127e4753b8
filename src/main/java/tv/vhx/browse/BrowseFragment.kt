package tv.vhx.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.vhx.BaseFragment
import tv.vhx.R

/**
 * The root screen of the Browse tab.
 */
class BrowseFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_browse, container, false)

    /**
     * Runs once the splash screen is gone: a link that launched the app opens now, once.
     */
    fun checkForNotification() {
        // No activity, or no link in the intent: there is nothing to open.
        val intent = activity?.intent ?: return
        val link = intent.data ?: return
        // Cleared before opening, so a later call on the same intent does nothing.
        intent.data = null
        homeActivity?.openLink(link)
    }
}
