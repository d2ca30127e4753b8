package tv.vhx.api.models.video

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item

/**
 * Gson creates this without calling the constructor, so the defaults below apply only when the
 * code builds a Video itself.
 */
class Video(override val id: Long,
            override val name: String?,
            override val description: String?,
            override val thumbnail: Thumbnail?,
            @SerializedName("is_free") val isFree: Boolean,
            @SerializedName("play_state") val playState: PlayState,
            @SerializedName("is_live") val isLive: Boolean = false,
            @SerializedName("live_status") val liveStatus: LiveStatus? = null,
            /** In seconds. */
            val duration: Long = 0,
            val tags: List<Metadata.Tag>? = null,
            @SerializedName("canonical_collection") val canonicalCollection: Metadata.CanonicalCollectionRelation? = null) : Item() {

    /**
     * Set only for live videos. See [isLiveAndPendingOrEnded].
     */
    enum class LiveStatus {
        @SerializedName("pending") PENDING,
        @SerializedName("started") STARTED,
        @SerializedName("ended") ENDED
    }
}

/**
 * The video's file; a video without a ready file has no url. A protected file names its DRM scheme.
 */
class VideoFiles(val url: String?, val drm: String?)

/**
 * Where the user stopped watching; timestamp is when that was saved.
 */
class PlayState(val position: Long, val timestamp: Long)

/**
 * A live video that has not started yet or is over has nothing to play.
 */
fun Video.isLiveAndPendingOrEnded(): Boolean =
        isLive && (liveStatus == Video.LiveStatus.PENDING || liveStatus == Video.LiveStatus.ENDED)
