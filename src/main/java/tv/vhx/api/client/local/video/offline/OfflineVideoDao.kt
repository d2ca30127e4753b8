package tv.vhx.api.client.local.video.offline

import androidx.lifecycle.LiveData
import io.reactivex.Single
import tv.vhx.api.models.video.OfflineVideo

/**
 * The downloaded videos (table `offline_videos`), newest first; implemented by [OfflineVideoDao_Impl].
 */
interface OfflineVideoDao {
    fun save(vararg videos: OfflineVideo)
    fun delete(id: Long)
    /**
     * Reads the table once, when the Single is subscribed.
     */
    fun getAllVideos(): Single<List<OfflineVideo>>
    /**
     * Emits the list again whenever `offline_videos` changes.
     */
    fun getAllAsLiveData(): LiveData<List<OfflineVideo>>
}
