package tv.vhx.api.models.video

import tv.vhx.api.models.collection.Collection
import java.io.Serializable
import java.util.Date

/**
 * A video's metadata; each kind is kept in its own table, keyed by the video id (parentId).
 */
open class Metadata : Serializable {

    /**
     * parentId is the id of the video this row belongs to. The same applies to every kind below.
     */
    class CastMember(val id: Long, val parentId: Long, val actor: String?, val character: String?) : Metadata()

    class CrewMember(val id: Long, val parentId: Long, val name: String?, val role: String?) : Metadata()

    class Genre(val id: Long, val parentId: Long, val name: String?, val keyword: String?) : Metadata()

    class Tag(val id: Long, val parentId: Long, val name: String?) : Metadata()

    /**
     * date may be null when the API sends none.
     */
    class ReleaseDate(val id: Long, val parentId: Long, val date: Date?, val location: String?) : Metadata()

    /**
     * rating is kept as the text the API sends, not as a number.
     */
    class Rating(val id: Long, val parentId: Long, val rating: String?, val location: String?) : Metadata()

    /**
     * Links a video to the collection (season) it belongs to.
     */
    open class CanonicalCollectionRelation(var id: Long = 0,
                                           var videoId: Long = 0,
                                           var parentCollectionId: Long? = null,
                                           var name: String? = null,
                                           var href: String? = null) : Metadata()

    /**
     * The relation with its parent collection loaded.
     */
    class CanonicalCollection(val collection: Collection?) : CanonicalCollectionRelation()
}
