package tv.vhx.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.vhx.BaseFragment
import tv.vhx.R

/**
 * The bottom tab bar of the home screen.
 */
class HomeTabBarFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_home_tab_bar, container, false)

    fun hide() {
        view?.visibility = View.GONE
    }

    fun show() {
        view?.visibility = View.VISIBLE
    }
}
