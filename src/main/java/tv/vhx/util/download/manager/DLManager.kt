package tv.vhx.util.download.manager

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.video.offline.OfflineVideoDao
import tv.vhx.api.models.video.OfflineVideo

/** The downloaded videos kept in the app's database. */
fun getOfflineContentApi(): OfflineVideoDao = VHXApplication.database.offlineVideoDao()

/** Looks after the downloads' licences. */
object DLManager {

    /**
     * Renews each download's licence with its purchase's current one: a download keeps the base
     * URL of the purchase that holds it; one no purchase holds any more keeps what it had.
     */
    fun updateLicenses(@Suppress("UNUSED_PARAMETER") context: Context): Completable = getOfflineContentApi().getAllVideos()
            .flatMapObservable { Observable.fromIterable(it) }
            .concatMapCompletable { video ->
                VimeoOTTApiClient.PurchaseApiClient.getPurchaseInfosForVideo(video.id)
                        .flatMapCompletable { infos ->
                            val info = infos.firstOrNull { it.vhxId == video.id } ?: return@flatMapCompletable Completable.complete()
                            // Videos go one at a time. A failed purchase lookup ends the whole
                            // run, and the videos after it keep their old URLs.
                            Completable.fromAction {
                                // Every field but the base URL comes from the stored download, so
                                // only the base URL changes.
                                getOfflineContentApi().save(OfflineVideo(video.id, video.name, video.thumbnailUrl, info.baseUrl, video.downloadedAt))
                            }
                        }
            }
            .subscribeOn(Schedulers.io())
}
