/*
 * Declares the Room database with one accessor per DAO; VHXApplication builds it as vhx.db, and
 * callers reach their DAOs through these methods.
 */
package tv.vhx.api.client.local

import androidx.room.RoomDatabase
import tv.vhx.api.client.local.product.ProductDao
import tv.vhx.api.client.local.video.MetadataDao
import tv.vhx.api.client.local.video.subtitle.OfflineSubtitleDao
import tv.vhx.api.client.local.video.offline.OfflineVideoDao

/**
 * The app's local database (implemented by [VHXDatabase_Impl]).
 */
abstract class VHXDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao
    abstract fun metadataDao(): MetadataDao
    abstract fun offlineSubtitleDao(): OfflineSubtitleDao
    abstract fun offlineVideoDao(): OfflineVideoDao
}
