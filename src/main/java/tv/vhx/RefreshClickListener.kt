package tv.vhx

import android.view.View

class RefreshClickListener(private val button: View,
                           private val delayMillis: Long,
                           private val fragment: ModalBaseFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // Debounce: keep the button disabled until the delay has passed
        button.isEnabled = false
        button.postDelayed({ button.isEnabled = true }, delayMillis)
        // The button is disabled before the callback runs, so a second tap during the delay cannot
        // trigger it again.
        fragment.onDimBackgroundPressed()
    }
}
