/*
 * Shows the page whose URL `launchFor` puts in the intent, in a `WebView` that fills the whole
 * activity.
 */
package tv.vhx.util.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Shows a web page (terms, privacy) inside the app. */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(URL_KEY).orEmpty()) })
    }

    companion object {
        private const val URL_KEY = "url"

        fun launchFor(context: Context?, url: String) {
            // A null context starts nothing; the URL travels as the extra under `URL_KEY`, which
            // `onCreate` reads.
            context?.startActivity(Intent(context, WebViewActivity::class.java).putExtra(URL_KEY, url))
        }
    }
}
