package tv.vhx.api.models.video.subtitle

import tv.vhx.api.models.Link

/**
 * A subtitle track of a downloaded video; a download status of 0 means queued.
 */
class OfflineSubtitle(val id: Long,
                      val videoId: Long,
                      val label: String?,
                      val language: String?,
                      val languageCode: String?,
                      val kind: String?,
                      val links: SubtitleLinks?) {
    /**
     * Both statuses start at 0, which means queued.
     */
    var srtDownloadStatus: Int = 0
    var vttDownloadStatus: Int = 0
    /**
     * These are set after construction, which is why they are not constructor parameters.
     */
    var srtPath: String? = null
    var vttPath: String? = null
}

class SubtitleLinks(val srt: Link?, val vtt: Link?)
