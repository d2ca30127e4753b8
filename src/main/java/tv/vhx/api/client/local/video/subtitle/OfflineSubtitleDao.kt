/*
 * Declares storage for the subtitle tracks of downloaded videos, with lookups by id, by downloaded
 * video and by download state.
 */
package tv.vhx.api.client.local.video.subtitle

import io.reactivex.Single
import tv.vhx.api.models.video.subtitle.OfflineSubtitle

/**
 * The subtitles of downloaded videos; implemented by [OfflineSubtitleDao_Impl].
 */
interface OfflineSubtitleDao {
    fun save(subtitle: OfflineSubtitle)
    fun save(vararg subtitles: OfflineSubtitle)
    fun delete(id: Long)
    fun deleteAll()
    fun get(id: Long): Single<OfflineSubtitle>
    fun getByOfflineVideoId(offlineVideoId: Long): Single<List<OfflineSubtitle>>
    /**
     * Per OfflineSubtitle, a queued track has a download status of 0.
     */
    fun getQueuedSubtitles(): Single<List<OfflineSubtitle>>
    fun incompleteDownloads(): Single<List<OfflineSubtitle>>
}
