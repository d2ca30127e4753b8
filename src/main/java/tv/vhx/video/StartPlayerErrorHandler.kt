/*
 * Chooses a recovery for a failed player start by matching the error's reason: a retry for a
 * missing offline file, a purchase dialog or exit for a missing video, a dialog for an unsupported
 * DRM license, or an error message otherwise.
 */
package tv.vhx.video

import androidx.appcompat.app.AlertDialog
import io.reactivex.exceptions.CompositeException
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.video.playback.VHXPlayerService

class StartPlayerErrorHandler(internal val startPlayer: StartPlayerAction) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // A composite error is judged by its first inner exception, and with an empty list the
        // composite itself is matched.
        val reason = if (error is CompositeException) {
            error.exceptions.getOrNull(0) ?: error
        } else {
            error
        }

        when (reason) {
            // Error playing local offline file
            VHXPlayerService.Reason.FileNotFound -> {
                // The retry is posted 300 ms later on the video wrapper, so no retry is scheduled
                // when the wrapper is null.
                startPlayer.fragment.video_wrapper?.postDelayed(StartPlayerRetryRunnable(this), 300)
                startPlayer.fragment.hideVideoWrapper()
                startPlayer.fragment.showPlayButton()
            }

            // Video no longer available
            VHXPlayerService.Reason.VideoNotFound -> {
                // A parent purchase id leads to the purchase dialog; otherwise a toast is shown
                // and the screen backs out.
                if (startPlayer.fragment.parentPurchaseId != null) {
                    startPlayer.fragment.homeActivity?.closeVideoAndOpenPurchaseDialog()
                } else {
                    VHXApplication.showToast(R.string.video_player_playback_generic_message_error)
                    startPlayer.fragment.activity?.onBackPressed()
                }
            }

            VHXPlayerService.Reason.UnsupportedDrmLicense -> {
                // Play-when-ready is turned off before the dialog appears, and its dismissal is
                // handled by a listener holding this handler.
                startPlayer.fragment.setPlayWhenReady(false)
                startPlayer.fragment.context?.let {
                    AlertDialog.Builder(it, R.style.ThemedDialog)
                        .setMessage(R.string.item_details_failed_to_load_offline_drm_video_message_error)
                        .setPositiveButton(R.string.general_ok_button, null)
                        .setOnDismissListener(StartPlayerDismissListener(this))
                        .show()
                }
            }

            // Error loading a video
            else -> {
                // A cancelled load shows nothing, and a fragment being removed returns early,
                // leaving the loading flag unchanged.
                if (!startPlayer.fragment.cancelLoading) {
                    if (startPlayer.fragment.isRemoving) {
                        return
                    }
                    startPlayer.fragment.hideVideoWrapper()
                    startPlayer.fragment.showErrorMessage()
                }
            }
        }
        startPlayer.fragment.isLoadingVideo = false
    }
}
