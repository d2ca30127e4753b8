package tv.vhx.video

import androidx.appcompat.app.AlertDialog
import io.reactivex.exceptions.CompositeException
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.video.playback.VHXPlayerService

class StartPlayerErrorHandler(internal val parent: StartPlayerLambda) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // For a CompositeException only the first inner exception is matched; an empty list falls
        // back to the composite itself.
        val reason = if (error is CompositeException) {
            error.exceptions.getOrNull(0) ?: error
        } else {
            error
        }

        when (reason) {
            // Error playing local offline file
            VHXPlayerService.Reason.FileNotFound -> {
                // A missing offline file schedules a retry after 300 ms and shows the play button
                // meanwhile.
                parent.fragment.video_wrapper?.postDelayed(StartPlayerRetryRunnable(this), 300)
                parent.fragment.hideVideoWrapper()
                parent.fragment.showPlayButton()
            }

            // Video no longer available
            VHXPlayerService.Reason.VideoNotFound -> {
                // With a parent purchase the user is sent to the purchase dialog instead of
                // leaving the screen.
                if (parent.fragment.parentPurchaseId != null) {
                    parent.fragment.homeActivity?.closeVideoAndOpenPurchaseDialog()
                } else {
                    VHXApplication.showToast(R.string.video_player_playback_generic_message_error)
                    parent.fragment.activity?.onBackPressed()
                }
            }

            VHXPlayerService.Reason.UnsupportedDrmLicense -> {
                // Playback is held off before the dialog so nothing plays behind it; dismissing it
                // hands off to StartPlayerDismissListener.
                parent.fragment.setPlayWhenReady(false)
                parent.fragment.context?.let {
                    AlertDialog.Builder(it, R.style.ThemedDialog)
                        .setMessage(R.string.item_details_failed_to_load_offline_drm_video_message_error)
                        .setPositiveButton(R.string.general_ok_button, null)
                        .setOnDismissListener(StartPlayerDismissListener(this))
                        .show()
                }
            }

            // Error loading a video
            else -> {
                if (!parent.fragment.cancelLoading) {
                    // A fragment being removed returns early, so isLoadingVideo is left unchanged
                    // on this path.
                    if (parent.fragment.isRemoving) {
                        return
                    }
                    parent.fragment.hideVideoWrapper()
                    parent.fragment.showErrorMessage()
                }
            }
        }
        // Reached by every branch except the early return above.
        parent.fragment.isLoadingVideo = false
    }
}
