package tv.vhx

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tv.vhx.home.HomeActivity
import tv.vhx.tv.home.TvHomeActivity
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric (README: "Start the app"): starts the API server stand-in and
 * launches the launcher activity of phones and of TVs as Android would, writes a screenshot of each window to target/screens/ and
 * prints the text the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    /** The API server stand-in, with its seed data, that the app's base URL points at. */
    @get:Rule
    val api = ApiServerRule()

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun phone() = start(HomeActivity::class.java, "home")

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun tv() = start(TvHomeActivity::class.java, "tv_home")

    private fun start(activityClass: Class<out Activity>, name: String) {
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        // idleFor(0) runs only tasks already due, so "-0" is the screen right after setup. The
        // 2000 ms pass lets delayed posts run before "-1" is taken.
        listOf(0L, 2_000L).forEachIndexed { index, wait ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
            screenshot(activity, "$name-$index")
        }
    }

    private fun screenshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out by setup().
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path always has a parent, so parentFile is never null. mkdirs creates target/screens
        // on the first run, and a later run overwrites the file.
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality argument of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${file.path} (${RuntimeEnvironment.getQualifiers()}): ${shownText(root)}")
    }

    /**
     * Walks depth-first in child order. A view that is not shown hides its whole subtree, and
     * blank texts are dropped. Buttons are TextViews, so their labels are listed too.
     */
    private fun shownText(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownText(view.getChildAt(it)) }
        else -> emptyList()
    }
}
