/*
 * Models a collection as Gson reads it from the API, with its links and its type enums. Collection
 * and ExtraFile both extend Item, so a list can hold them beside videos and purchases. Each enum's
 * Converter maps a stored string back to a constant, while Gson maps JSON through each constant's
 * SerializedName. getFormattedSeasonsText picks a plural form from seasonsCount.
 */
package tv.vhx.api.models.collection

import com.google.gson.annotations.SerializedName
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.AdditionalImages
import tv.vhx.api.models.Link
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Metadata
import java.util.Date

/**
 * Mutable properties with defaults give a no-arg constructor. Gson sets the keys it finds and
 * leaves the rest at these defaults, such as 0 counts and false flags.
 */
class Collection : Item() {
    override var id: Long = 0
    override var name: String? = null
    override var description: String? = null
    @SerializedName("created_at") var createdAt: Date? = null
    @SerializedName("updated_at") var updatedAt: Date? = null
    var slug: String? = null
    @SerializedName("has_free_videos") var hasFreeVideos: Boolean = false
    var type: CollectionType? = null
    @SerializedName("items_count") var itemsCount: Int = 0
    @SerializedName("files_count") var filesCount: Int = 0
    @SerializedName("videos_count") var videosCount: Int = 0
    @SerializedName("seasons_count") var seasonsCount: Int = 0
    @SerializedName("is_featured") var isFeatured: Boolean = false
    @SerializedName("thumbnail_type") var thumbnailType: ThumbnailType? = null
    override var thumbnail: Thumbnail? = null
    var banner: Thumbnail? = null
    @SerializedName("_links") var links: CollectionLinks? = null
    @SerializedName("additional_images") var additionalImages: AdditionalImages? = null
    @SerializedName("trailer_id") var trailerId: Long = 0
    var tags: List<Metadata.Tag>? = null
}

data class CollectionLinks(val self: Link?,
                           val items: Link?,
                           @SerializedName("collection_page") val collectionPage: Link?)

enum class CollectionType {
    /**
     * Each SerializedName is the constant's name in lower case, so JSON values and Converter input
     * spell types the same way.
     */
    @SerializedName("series") SERIES,
    @SerializedName("season") SEASON,
    @SerializedName("movie") MOVIE,
    @SerializedName("category") CATEGORY,
    @SerializedName("generic") GENERIC,
    @SerializedName("dynamic") DYNAMIC;

    class Converter {
        /**
         * Matches the constant name ignoring case, so "series" or "SERIES" gives SERIES; null or
         * an unknown string gives null.
         */
        fun fromString(value: String?): CollectionType? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}

enum class ThumbnailType {
    @SerializedName("vertical") VERTICAL,
    @SerializedName("square") SQUARE;

    class Converter {
        fun fromString(value: String?): ThumbnailType? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}

class CollectionWithItems(val id: Long, val items: List<Item>)

/**
 * Unlike Collection, all of its fields are set through the constructor and are read-only.
 */
class ExtraFile(override val id: Long,
                override val name: String?,
                override val description: String?,
                override val thumbnail: Thumbnail?) : Item()

/**
 * "Season" or "Seasons", for the collection's number of seasons.
 */
fun getFormattedSeasonsText(collection: Collection): String =
        VHXApplication.context.resources.getQuantityString(R.plurals.collection_seasons, collection.seasonsCount)
