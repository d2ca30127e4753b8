package tv.vhx

import androidx.fragment.app.Fragment
import tv.vhx.home.HomeActivity

open class BaseFragment : Fragment() {

    val homeActivity: HomeActivity?
        get() = activity as? HomeActivity

    /**
     * Returns true when the fragment consumed the back press; false lets the activity handle it.
     */
    open fun onBackPressed(): Boolean = false
}
