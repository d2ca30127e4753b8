package tv.vhx.api.models.item

import android.text.Html
import tv.vhx.api.models.Thumbnail

/**
 * Anything a list can show: a collection, a video, a purchase or an extra file.
 */
abstract class Item {
    /**
     * Each list item needs an id and at least these nullable fields.
     */
    abstract val id: Long
    /**
     * name, description and thumbnail may all be null. The description may hold HTML.
     */
    abstract val name: String?
    abstract val description: String?
    abstract val thumbnail: Thumbnail?
}

/**
 * The description as the API sends it, HTML included.
 */
fun Item.getDescriptionHtml(): String = description.orEmpty()

/**
 * The description with its HTML markup removed.
 */
fun Item.getDescriptionPlainText(): String =
        Html.fromHtml(getDescriptionHtml(), Html.FROM_HTML_MODE_LEGACY).toString().trim()
