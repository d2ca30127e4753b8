package tv.vhx

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import tv.vhx.home.HomeActivity

open class BaseFragment : Fragment() {

    /**
     * Null when the fragment is not attached, or when its activity is not a HomeActivity.
     */
    val homeActivity: HomeActivity?
        get() = activity as? HomeActivity

    /**
     * Returns true when the fragment consumed the back press; false lets the activity handle it.
     */
    open fun onBackPressed(): Boolean = false

    /** The app went to the background (HomeActivity stopped). */
    open fun onEnteredBackground() = Unit

    /** The app came back to the foreground. */
    open fun onEnteredForeground() = Unit

    /**
     * Inflates without attaching; the fragment manager adds the returned view to the container
     * itself.
     */
    open fun inflate(inflater: LayoutInflater, @LayoutRes layout: Int, container: ViewGroup?): View = inflater.inflate(layout, container, false)

    fun <T : View> findViewById(@IdRes id: Int): T? = view?.findViewById(id)
}
