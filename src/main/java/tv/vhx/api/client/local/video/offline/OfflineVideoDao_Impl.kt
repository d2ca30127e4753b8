/*
 * Stores downloaded videos in the offline_videos table through Room's low-level APIs. Saves run a
 * replacing insert in one transaction, and deletes reuse one shared statement. Both readers go
 * through the private all() query, newest download first. getAllVideos wraps that query in an Rx
 * Single, and getAllAsLiveData reruns it whenever Room's invalidation tracker reports a change to
 * offline_videos.
 */
package tv.vhx.api.client.local.video.offline

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RxRoom
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import io.reactivex.Single
import tv.vhx.api.models.video.OfflineVideo

/**
 * Written by hand in the shape room-compiler gives, like the other DAO implementations.
 */
@Suppress("ClassName")
class OfflineVideoDao_Impl(private val db: RoomDatabase) : OfflineVideoDao {

    /**
     * INSERT OR REPLACE makes saving a video whose id already exists overwrite its row instead of
     * failing.
     */
    private val insertion = object : EntityInsertionAdapter<OfflineVideo>(db) {
        override fun createQuery() =
                "INSERT OR REPLACE INTO `offline_videos` (`id`,`name`,`thumbnailUrl`,`baseUrl`,`downloadedAt`) VALUES (?,?,?,?,?)"

        // Indexes are 1-based and follow the column order in createQuery; null strings are bound
        // as NULL instead of being passed to bindString.
        override fun bind(statement: SupportSQLiteStatement, entity: OfflineVideo) {
            statement.bindLong(1, entity.id)
            entity.name?.let { statement.bindString(2, it) } ?: statement.bindNull(2)
            entity.thumbnailUrl?.let { statement.bindString(3, it) } ?: statement.bindNull(3)
            entity.baseUrl?.let { statement.bindString(4, it) } ?: statement.bindNull(4)
            statement.bindLong(5, entity.downloadedAt)
        }
    }

    private val deletion = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM `offline_videos` WHERE `id` = ?"
    }

    override fun save(vararg videos: OfflineVideo) {
        db.beginTransaction()
        try {
            // All videos go in one transaction: if any insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back every row.
            insertion.insert(videos)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun delete(id: Long) {
        // The statement is shared, so it is released in finally, even when the delete throws, to
        // be reused by the next call.
        val statement = deletion.acquire()
        statement.bindLong(1, id)
        db.beginTransaction()
        try {
            statement.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            deletion.release(statement)
        }
    }

    override fun getAllVideos(): Single<List<OfflineVideo>> = RxRoom.createSingle { all() }

    override fun getAllAsLiveData(): LiveData<List<OfflineVideo>> = db.invalidationTracker.createLiveData(arrayOf("offline_videos"), false) { all() }

    private fun all(): List<OfflineVideo> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM `offline_videos` ORDER BY `downloadedAt` DESC", 0)
        val cursor = db.query(query, null)
        try {
            val id = cursor.getColumnIndexOrThrow("id")
            val name = cursor.getColumnIndexOrThrow("name")
            val thumbnailUrl = cursor.getColumnIndexOrThrow("thumbnailUrl")
            val baseUrl = cursor.getColumnIndexOrThrow("baseUrl")
            val downloadedAt = cursor.getColumnIndexOrThrow("downloadedAt")
            // The list size comes from cursor.count, and each element moves the cursor once, so
            // rows map in query order: three rows are read as elements 0, 1 and 2, newest first.
            return List(cursor.count) {
                cursor.moveToNext()
                OfflineVideo(cursor.getLong(id), cursor.getString(name), cursor.getString(thumbnailUrl), cursor.getString(baseUrl), cursor.getLong(downloadedAt))
            }
        } finally {
            // Runs even if a column lookup throws, so the cursor is closed and the pooled query
            // returned.
            cursor.close()
            query.release()
        }
    }
}
