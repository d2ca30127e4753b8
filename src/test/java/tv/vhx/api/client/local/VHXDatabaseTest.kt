/*
 * Checks the app's Room database by writing rows and reading them back. The tests cover products,
 * per-video metadata with the canonical collection join, offline subtitles, and clearAllTables.
 * Every DAO call runs through io on a new single-thread executor and is awaited, so each step
 * finishes before the next starts. Reactive DAO results are read with blockingGet inside that same
 * background call.
 */
package tv.vhx.api.client.local

import androidx.room.EmptyResultSetException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.VHXApplication
import tv.vhx.api.models.AdditionalImages
import tv.vhx.api.models.Link
import tv.vhx.api.models.Price
import tv.vhx.api.models.Product
import tv.vhx.api.models.ProductEmbedded
import tv.vhx.api.models.ProductLinks
import tv.vhx.api.models.ProductPrice
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.collection.CollectionType
import tv.vhx.api.models.video.Metadata
import tv.vhx.api.models.video.subtitle.OfflineSubtitle
import tv.vhx.api.models.video.subtitle.SubtitleLinks
import java.util.Date
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class VHXDatabaseTest {

    /**
     * A getter on the application's database, read again on each use.
     */
    private val database get() = VHXApplication.database

    /** Room refuses queries on the main thread, which is the test's thread under Robolectric. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * The set fields get strings that differ per name, e.g. "t" gives "t-s", "t-m" and "t-src",
     * and two fields stay null. A swapped or dropped column therefore breaks the equality checks.
     */
    private fun thumbnail(name: String) = Thumbnail("$name-s", "$name-m", null, "$name-src", null)

    @Test
    fun productIsSavedAndReadBackWhole() {
        // The product mixes nested objects, lists and nulls, and it is compared whole after the
        // round trip, so any field lost in storage fails the test.
        val product = Product(7, "Films", "All films", Date(1_000), null, thumbnail("t"), "Films+", true, 3, 2, 0, 1, 4,
                null, "subscription", ProductEmbedded("#ff0000"),
                ProductLinks(Link("/home"), null, Link("/products/7"), null, null, null, null, Link("/collections"), null, null, null, null, null),
                ProductPrice(Price(499, "USD", "$4.99"), null), listOf("svod", "tvod"),
                AdditionalImages(thumbnail("a"), null, null, thumbnail("d")), "android")
        io { database.productDao().save(product) }

        val read = io { database.productDao().get(7).blockingGet() }
        assertEquals(product, read)
        assertEquals(listOf(product), io { database.productDao().all() })

        // Deleting by id leaves all() returning an empty list.
        io { database.productDao().delete(7) }
        assertTrue(io { database.productDao().all() }.isEmpty())
    }

    @Test
    fun unknownProductFailsWithEmptyResultSet() {
        // A missing row makes get's Single fail with Room's EmptyResultSetException rather than
        // emit anything. materialize captures that failure for inspection.
        val result = io { database.productDao().get(404).materialize().blockingGet() }
        assertTrue(result.error is EmptyResultSetException)
    }

    @Test
    fun metadataListsArePerVideoAndTheCanonicalCollectionCarriesItsParent() {
        val dao = database.metadataDao()
        io {
            // The second value of each row is the video id. Video 1 gets one row of each kind, and
            // video 2 gets a cast member and a canonical relation.
            dao.save(Metadata.CastMember(0, 1, "Ann", "Queen"), Metadata.CastMember(0, 2, "Bob", "King"))
            dao.save(Metadata.Tag(0, 1, "drama"))
            dao.save(Metadata.ReleaseDate(0, 1, Date(5_000), "US"))
            dao.save(Metadata.CanonicalCollectionRelation(9, 1, 30, "Season 1", "/collections/30"))
            dao.save(Metadata.CanonicalCollectionRelation(10, 2, 31, "Season 2", null))
            // A collection row is written directly with SQL so that relation 9's parent,
            // collection 30, is stored while relation 10's parent, 31, is not.
            database.openHelper.writableDatabase.execSQL(
                    "INSERT INTO collections (id, name, type, hasFreeVideos, itemsCount, filesCount, videosCount, seasonsCount, isFeatured, thumbnailmedium) VALUES (?, ?, ?, 0, 4, 0, 4, 0, 0, ?)",
                    arrayOf<Any>(30, "Season 1", "season", "/img/30.jpg"))
        }

        // Only video 1's rows come back; the second cast member belongs to video 2.
        assertEquals(listOf("Ann"), io { dao.getCastMembers(1) }.map { it.actor })
        assertEquals(listOf("drama"), io { dao.getTags(1) }.map { it.name })
        assertEquals(Date(5_000), io { dao.getReleaseDates(1) }.single().date)
        // A kind with nothing stored for the video gives an empty list.
        assertTrue(io { dao.getGenres(1) }.isEmpty())

        // Relation 9 is found by video id 1 and joined with collection 30. The stored text
        // "season" maps to CollectionType.SEASON, and the thumbnailmedium column fills the
        // thumbnail's medium field.
        val canonical = io { dao.getCanonicalCollection(1) }!!
        assertEquals(9L, canonical.id)
        assertEquals("Season 1", canonical.collection!!.name)
        assertEquals(CollectionType.SEASON, canonical.collection!!.type)
        assertEquals("/img/30.jpg", canonical.collection!!.thumbnail!!.medium)
        // a parent that is not stored leaves the collection out
        assertNull(io { dao.getCanonicalCollection(2) }!!.collection)
        // A video with no relation at all gives null, unlike video 2, whose relation exists
        // without its parent.
        assertNull(io { dao.getCanonicalCollection(3) })
    }

    @Test
    fun subtitlesAreFoundByOfflineVideoQueueAndPathAndClearAllTablesEmptiesEverything() {
        val dao = database.offlineSubtitleDao()
        // Subtitle 1 has links and keeps its default statuses. Subtitle 2 has no links, both of
        // its statuses set to 1, and a local VTT path.
        val queued = OfflineSubtitle(1, 100, "English", "en", "en", "subtitles", SubtitleLinks(Link("/1.srt"), Link("/1.vtt")))
        val done = OfflineSubtitle(2, 100, "French", "fr", "fr", "subtitles", null).apply {
            srtDownloadStatus = 1
            vttDownloadStatus = 1
            vttPath = "/files/2.vtt"
        }
        io { dao.save(queued, done) }

        assertEquals(listOf(1L, 2L), io { dao.getByOfflineVideoId(100).blockingGet() }.map { it.id }.sorted())
        // Only subtitle 1 comes back as queued, so single() holds, and its nested links survive
        // storage.
        val fromQueue = io { dao.getQueuedSubtitles().blockingGet() }.single()
        assertEquals("/1.vtt", fromQueue.links!!.vtt!!.href)
        assertEquals("/files/2.vtt", io { dao.get(2).blockingGet() }.vttPath)
        // Subtitle 2, with both statuses at 1, counts as an incomplete download, while subtitle 1
        // does not.
        assertEquals(listOf(2L), io { dao.incompleteDownloads().blockingGet() }.map { it.id })

        // A product row is added so the check below shows that clearAllTables empties more than
        // one table.
        io { database.productDao().save(Product(1, null, null, null, null, null, null, false, 0, 0, 0, 0, 0, null, null, null, null, null, null, null, null)) }
        io { database.clearAllTables() }
        assertTrue(io { dao.getByOfflineVideoId(100).blockingGet() }.isEmpty())
        assertTrue(io { database.productDao().all() }.isEmpty())
    }
}
