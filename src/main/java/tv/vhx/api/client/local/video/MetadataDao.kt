/*
 * Declares how a video's metadata is stored and read back. Each kind has its own save overload and
 * its own getter by video id. Each record carries that id as parentId, except the collection
 * relation, which uses videoId.
 */
package tv.vhx.api.client.local.video

import tv.vhx.api.models.video.Metadata

/**
 * A video's metadata, keyed by the video id; implemented by [MetadataDao_Impl].
 */
interface MetadataDao {
    fun save(vararg members: Metadata.CastMember)
    fun save(vararg members: Metadata.CrewMember)
    fun save(vararg genres: Metadata.Genre)
    fun save(vararg tags: Metadata.Tag)
    fun save(vararg dates: Metadata.ReleaseDate)
    fun save(vararg ratings: Metadata.Rating)
    fun save(vararg canonicalCollections: Metadata.CanonicalCollectionRelation)
    fun getCastMembers(videoId: Long): List<Metadata.CastMember>
    fun getGenres(videoId: Long): List<Metadata.Genre>
    fun getTags(videoId: Long): List<Metadata.Tag>
    fun getCrewMembers(videoId: Long): List<Metadata.CrewMember>
    fun getReleaseDates(videoId: Long): List<Metadata.ReleaseDate>
    fun getRatings(videoId: Long): List<Metadata.Rating>
    /**
     * The only getter that returns one nullable value rather than a list; the CanonicalCollection
     * it returns also carries the loaded Collection.
     */
    fun getCanonicalCollection(videoId: Long): Metadata.CanonicalCollection?
}
