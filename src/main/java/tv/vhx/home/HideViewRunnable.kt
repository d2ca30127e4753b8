/*
 * When run, hides the view and removes it from layout.
 */
package tv.vhx.home

import android.view.View

private class HideViewRunnable(private val view: View) : Runnable {
    override fun run() {
        view.visibility = View.GONE
    }
}
