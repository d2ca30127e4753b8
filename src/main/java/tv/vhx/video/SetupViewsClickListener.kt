/*
 * Click handler that disables the clicked view for delayMillis to block repeated taps, then passes
 * the click to the fragment's player container handler.
 */
package tv.vhx.video

import android.view.View

class SetupViewsClickListener(
    private val clickedView: View,
    private val delayMillis: Long,
    private val fragment: VideoDetailFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        clickedView.isEnabled = false
        clickedView.postDelayed(object : Runnable {
            override fun run() {
                clickedView.isEnabled = true
            }
        }, delayMillis)

        fragment.onPlayerContainerClicked()
    }
}
