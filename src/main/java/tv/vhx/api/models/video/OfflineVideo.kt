package tv.vhx.api.models.video

/**
 * A downloaded video, as the downloads list shows it; [baseUrl] is where its purchase's licence
 * and files are served from.
 */
class OfflineVideo(val id: Long,
                   val name: String?,
                   val thumbnailUrl: String?,
                   val baseUrl: String?,
                   val downloadedAt: Long)
