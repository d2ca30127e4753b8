/*
 * Supplies Room with the concrete database: the open delegate creates and drops the schema, the
 * invalidation tracker watches the tables, and each DAO accessor returns one lazily built
 * instance. TABLES and CREATE_TABLES together define the schema, and the delegate, the tracker and
 * clearAllTables all read TABLES, so both lists must name the same eleven tables. The hash written
 * into room_master_table on create is the value given to the delegate, so a file created here
 * matches on later opens.
 */
package tv.vhx.api.client.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import tv.vhx.api.client.local.product.ProductDao
import tv.vhx.api.client.local.product.ProductDao_Impl
import tv.vhx.api.client.local.video.MetadataDao
import tv.vhx.api.client.local.video.MetadataDao_Impl
import tv.vhx.api.client.local.video.subtitle.OfflineSubtitleDao
import tv.vhx.api.client.local.video.subtitle.OfflineSubtitleDao_Impl
import tv.vhx.api.client.local.video.offline.OfflineVideoDao
import tv.vhx.api.client.local.video.offline.OfflineVideoDao_Impl

/**
 * Written by hand in the shape room-compiler gives (Room.databaseBuilder finds it by the name
 * "<database class>_Impl"), so that the DAO implementations kept as source are the ones used.
 */
@Suppress("ClassName")
class VHXDatabase_Impl : VHXDatabase() {

    /**
     * Each DAO is built on its first request and reused after; this hands it the database it
     * queries.
     */
    private val productDao by lazy { ProductDao_Impl(this) }
    private val metadataDao by lazy { MetadataDao_Impl(this) }
    private val offlineSubtitleDao by lazy { OfflineSubtitleDao_Impl(this) }
    private val offlineVideoDao by lazy { OfflineVideoDao_Impl(this) }

    /**
     * The same hash is given as both the identity hash and the legacy hash.
     */
    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(VERSION, IDENTITY_HASH, IDENTITY_HASH) {
        override fun createAllTables(connection: SQLiteConnection) {
            // IF NOT EXISTS lets the statements run on a file that already has some of the tables
            // without failing.
            CREATE_TABLES.forEach { connection.execSQL(it) }
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE keeps one master row, overwriting any hash stored there before.
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
        }

        override fun dropAllTables(connection: SQLiteConnection) {
            // Names are backquoted as in the CREATE statements; IF EXISTS skips tables already
            // gone.
            TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
        }

        override fun onCreate(connection: SQLiteConnection) = Unit

        override fun onOpen(connection: SQLiteConnection) {
            // Sets the invalidation tracker up on this connection; without it, observers of these
            // tables would not hear of changes.
            internalInitInvalidationTracker(connection)
        }

        override fun onPreMigrate(connection: SQLiteConnection) = Unit

        override fun onPostMigrate(connection: SQLiteConnection) = Unit

        override fun onValidateSchema(connection: SQLiteConnection) = ValidationResult(true, null)
    }

    /**
     * Both maps are empty because there are no shadow tables and no views; every name in TABLES is
     * tracked.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, emptyMap(), emptyMap(), *TABLES)

    /**
     * false says the tables have no foreign keys, which holds: none of the CREATE statements
     * declares one.
     */
    override fun clearAllTables() = performClear(false, *TABLES)

    /**
     * Each accessor returns the one lazy instance, the same on every call.
     */
    override fun productDao(): ProductDao = productDao

    override fun metadataDao(): MetadataDao = metadataDao

    override fun offlineSubtitleDao(): OfflineSubtitleDao = offlineSubtitleDao

    override fun offlineVideoDao(): OfflineVideoDao = offlineVideoDao

    private companion object {
        /**
         * Schema version handed to the open delegate along with the identity hash.
         */
        const val VERSION = 1
        const val IDENTITY_HASH = "7c1c4a0c2b5e4d7f9a3e6b8d1f2a4c6e"
        /**
         * In the same order as CREATE_TABLES; each name here is created by exactly one statement
         * there.
         */
        val TABLES = arrayOf("products", "cast_members", "crew_members", "genres", "tags", "release_dates", "video_ratings", "canonical_collections", "collections", "offline_subtitles", "offline_videos")
        /**
         * Six tables, from cast_members to video_ratings, carry a parentId column and get
         * AUTOINCREMENT ids; the other five take the id from the row as given, as their primary
         * key.
         */
        val CREATE_TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `products` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `createdAt` INTEGER, `updatedAt` INTEGER, `title` TEXT, `isActive` INTEGER NOT NULL, `moviesCount` INTEGER NOT NULL, `seriesCount` INTEGER NOT NULL, `playlistsCount` INTEGER NOT NULL, `sectionsCount` INTEGER NOT NULL, `categoriesCount` INTEGER NOT NULL, `customEmailMessage` TEXT, `purchaseType` TEXT, `types` TEXT, `platform` TEXT, `small` TEXT, `medium` TEXT, `large` TEXT, `source` TEXT, `blurred` TEXT, `color` TEXT, `homePage` TEXT, `buyPage` TEXT, `self` TEXT, `site` TEXT, `browsePage` TEXT, `productPage` TEXT, `customers` TEXT, `collections` TEXT, `series` TEXT, `movies` TEXT, `playlists` TEXT, `sections` TEXT, `categories` TEXT, `monthlycents` INTEGER, `monthlycurrency` TEXT, `monthlyformatted` TEXT, `yearlycents` INTEGER, `yearlycurrency` TEXT, `yearlyformatted` TEXT, `additional_aspect_ratio_1_1_small` TEXT, `additional_aspect_ratio_1_1_medium` TEXT, `additional_aspect_ratio_1_1_large` TEXT, `additional_aspect_ratio_1_1_source` TEXT, `additional_aspect_ratio_1_1_blurred` TEXT, `additional_aspect_ratio_2_3_small` TEXT, `additional_aspect_ratio_2_3_medium` TEXT, `additional_aspect_ratio_2_3_large` TEXT, `additional_aspect_ratio_2_3_source` TEXT, `additional_aspect_ratio_2_3_blurred` TEXT, `additional_aspect_ratio_16_6_small` TEXT, `additional_aspect_ratio_16_6_medium` TEXT, `additional_aspect_ratio_16_6_large` TEXT, `additional_aspect_ratio_16_6_source` TEXT, `additional_aspect_ratio_16_6_blurred` TEXT, `additional_aspect_ratio_16_14_small` TEXT, `additional_aspect_ratio_16_14_medium` TEXT, `additional_aspect_ratio_16_14_large` TEXT, `additional_aspect_ratio_16_14_source` TEXT, `additional_aspect_ratio_16_14_blurred` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `cast_members` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentId` INTEGER NOT NULL, `actor` TEXT, `character` TEXT)",
            "CREATE TABLE IF NOT EXISTS `crew_members` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentId` INTEGER NOT NULL, `name` TEXT, `role` TEXT)",
            "CREATE TABLE IF NOT EXISTS `genres` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentId` INTEGER NOT NULL, `name` TEXT, `keyword` TEXT)",
            "CREATE TABLE IF NOT EXISTS `tags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentId` INTEGER NOT NULL, `name` TEXT)",
            "CREATE TABLE IF NOT EXISTS `release_dates` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentId` INTEGER NOT NULL, `date` INTEGER, `location` TEXT)",
            "CREATE TABLE IF NOT EXISTS `video_ratings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentId` INTEGER NOT NULL, `rating` TEXT, `location` TEXT)",
            "CREATE TABLE IF NOT EXISTS `canonical_collections` (`id` INTEGER NOT NULL, `videoId` INTEGER NOT NULL, `parentCollectionId` INTEGER, `name` TEXT, `href` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `collections` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `createdAt` INTEGER, `updatedAt` INTEGER, `slug` TEXT, `hasFreeVideos` INTEGER NOT NULL, `type` TEXT, `itemsCount` INTEGER NOT NULL, `filesCount` INTEGER NOT NULL, `videosCount` INTEGER NOT NULL, `seasonsCount` INTEGER NOT NULL, `isFeatured` INTEGER NOT NULL, `thumbnailType` TEXT, `thumbnailsmall` TEXT, `thumbnailmedium` TEXT, `thumbnaillarge` TEXT, `thumbnailsource` TEXT, `thumbnailblurred` TEXT, `bannersmall` TEXT, `bannermedium` TEXT, `bannerlarge` TEXT, `bannersource` TEXT, `bannerblurred` TEXT, `self` TEXT, `items` TEXT, `collectionPage` TEXT, `additional_aspect_ratio_1_1_small` TEXT, `additional_aspect_ratio_1_1_medium` TEXT, `additional_aspect_ratio_1_1_large` TEXT, `additional_aspect_ratio_1_1_source` TEXT, `additional_aspect_ratio_1_1_blurred` TEXT, `additional_aspect_ratio_2_3_small` TEXT, `additional_aspect_ratio_2_3_medium` TEXT, `additional_aspect_ratio_2_3_large` TEXT, `additional_aspect_ratio_2_3_source` TEXT, `additional_aspect_ratio_2_3_blurred` TEXT, `additional_aspect_ratio_16_6_small` TEXT, `additional_aspect_ratio_16_6_medium` TEXT, `additional_aspect_ratio_16_6_large` TEXT, `additional_aspect_ratio_16_6_source` TEXT, `additional_aspect_ratio_16_6_blurred` TEXT, `additional_aspect_ratio_16_14_small` TEXT, `additional_aspect_ratio_16_14_medium` TEXT, `additional_aspect_ratio_16_14_large` TEXT, `additional_aspect_ratio_16_14_source` TEXT, `additional_aspect_ratio_16_14_blurred` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `offline_subtitles` (`srtDownloadStatus` INTEGER NOT NULL, `vttDownloadStatus` INTEGER NOT NULL, `srtPath` TEXT, `vttPath` TEXT, `id` INTEGER NOT NULL, `offlineVideoId` INTEGER NOT NULL, `label` TEXT, `language` TEXT, `languageCode` TEXT, `kind` TEXT, `_linkssrt` TEXT, `_linksvtt` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `offline_videos` (`id` INTEGER NOT NULL, `name` TEXT, `thumbnailUrl` TEXT, `baseUrl` TEXT, `downloadedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
    }
}
