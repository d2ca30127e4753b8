package tv.vhx.tv

import androidx.fragment.app.Fragment

open class TvBaseFragment : Fragment() {

    /**
     * Intercept the back button press
     *
     * Returns:
     *   false: Default behaviour should be used
     *   true: Back button press has been handled, no action required
     */
    open fun onBackPressed(): Boolean {
        // By default the press is not handled, so the host falls back to normal back navigation.
        return false
    }
}
