/*
 * Handles a theme-change tap by briefly disabling the tapped view, clearing the stored theme
 * preference, and closing the activity with an OK result.
 */
package tv.vhx.util.ui.theme

import android.app.Activity
import android.view.View
import tv.vhx.VHXApplication

class ChangeThemeClickListener(private val clickedView: View, private val delayMillis: Long, private val activity: ChangeThemeActivity) : View.OnClickListener
{
    override fun onClick(v: View)
    {
        // Ignore repeated taps until the delay has passed
        clickedView.isEnabled = false

        clickedView.postDelayed({ clickedView.isEnabled = true }, delayMillis)

        VHXApplication.preferences.clearTheme()

        // The result is set before finish so the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
