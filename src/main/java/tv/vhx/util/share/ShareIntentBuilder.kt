/*
 * Builds a plain-text send intent pointing at a collection's or a purchase's page on the brand's
 * site, and pairs it with its activity. Calling `show()` then opens the system chooser with no
 * title.
 */
package tv.vhx.util.share

import android.app.Activity
import android.content.Intent
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.purchase.Purchase

/** Builds the system share sheet for a collection's or a purchase's page on the brand's site. */
class ShareIntentBuilder {

    class ShareIntent(private val activity: Activity, private val intent: Intent) {
        fun show() = activity.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * The URL is the site URL resource followed by "/collections/" and the id, so id 12 ends in
     * "/collections/12".
     */
    fun buildForCollection(activity: Activity, collection: Collection) =
            build(activity, collection.name, activity.getString(R.string.branded_site_url) + "/collections/" + collection.id)

    fun buildForPurchase(activity: Activity, purchase: Purchase) =
            build(activity, purchase.name, activity.getString(R.string.branded_site_url) + "/purchases/" + purchase.id)

    /**
     * `listOfNotNull` drops a null name, leaving only the URL as the text; with a name, the text
     * is the name and the URL on separate lines.
     */
    private fun build(activity: Activity, name: String?, url: String) = ShareIntent(activity, Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, name)
            .putExtra(Intent.EXTRA_TEXT, listOfNotNull(name, url).joinToString("\n")))
}
