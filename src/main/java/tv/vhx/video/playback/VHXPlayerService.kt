package tv.vhx.video.playback

import com.vimeo.player.core.PlaybackInfo
import io.reactivex.Single
import retrofit2.HttpException
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.Video
import tv.vhx.branded.getBrandedProductApiClient
import java.util.concurrent.TimeUnit

/** Prepares a video for the player: where its file is, and from where to start. */
class VHXPlayerService(private val video: Video) {

    /** Why a video can't start. */
    sealed class Reason : Exception() {
        /** The file isn't there (yet). */
        object FileNotFound : Reason()

        /** The video is gone, or not available to this user. */
        object VideoNotFound : Reason()

        /** The file is protected by a DRM scheme this device doesn't support. */
        object UnsupportedDrmLicense : Reason()
    }

    /**
     * 403 and 404 both become VideoNotFound; other errors pass through unchanged.
     */
    fun playbackInfo(): Single<PlaybackInfo> = VimeoOTTApiClient.getBrandedProductApiClient().video(video.id).files()
            .onErrorResumeNext { error ->
                Single.error(if (error is HttpException && error.code() in listOf(403, 404)) Reason.VideoNotFound else error)
            }
            .map { files ->
                val duration = TimeUnit.SECONDS.toMillis(video.duration)
                // The checks run in order: missing file first, then DRM. A file without DRM always
                // plays. With a duration of 600 s, i.e. 600000 ms, a saved position of 600000 or
                // more starts at 0.
                when {
                    files.url == null -> throw Reason.FileNotFound
                    files.drm != null && files.drm !in SUPPORTED_DRM -> throw Reason.UnsupportedDrmLicense
                    // a finished video starts again from the beginning
                    else -> PlaybackInfo(video.id, files.url, duration, video.isLive, video.playState.position.takeIf { it < duration } ?: 0L)
                }
            }

    companion object {
        private val SUPPORTED_DRM = setOf("widevine")
    }
}
