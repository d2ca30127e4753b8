package tv.vhx.util.ui.theme

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import tv.vhx.R

/** Resets the theme the user picked to the brand's; the caller gets RESULT_OK. */
class ChangeThemeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_theme)
        val reset = findViewById<View>(R.id.change_theme_reset_button)
        // The click listener is handed the button, the 1000 ms interval and this activity.
        reset.setOnClickListener(ChangeThemeClickListener(reset, RESET_DEBOUNCE_MILLIS, this))
    }

    companion object {
        private const val RESET_DEBOUNCE_MILLIS = 1000L
    }
}
