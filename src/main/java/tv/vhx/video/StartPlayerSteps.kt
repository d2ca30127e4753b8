package tv.vhx.video

import android.content.DialogInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import tv.vhx.api.models.video.Video
import tv.vhx.video.playback.VHXPlayerService

/** Starts the video's playback; a failure goes to [StartPlayerErrorHandler]. */
class StartPlayerAction(val fragment: VideoDetailFragment) : () -> Unit {
    override fun invoke() {
        // Nothing starts before the video has loaded.
        val video = fragment.video ?: return
        // Set before the request, so the loading timeout sees a start pending.
        fragment.isLoadingVideo = true
        fragment.hideErrorMessage()
        // Held in the fragment's disposables, so onDestroyView cancels the request.
        fragment.disposables.add(VHXPlayerService(video).playbackInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ fragment.player?.loadVideo(it) }, StartPlayerErrorHandler(this)))
    }
}

/** Tries to start the player again. */
class StartPlayerRetryRunnable(private val handler: StartPlayerErrorHandler) : Runnable {
    override fun run() = handler.startPlayer()
}

/** The video can't be played here: the screen closes once the dialog does. */
class StartPlayerDismissListener(private val handler: StartPlayerErrorHandler) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Without an attached activity nothing happens.
        handler.startPlayer.fragment.activity?.onBackPressed()
    }
}

/** Shows the loading state while the player loads the video. */
class StartedLoadingRunnable(private val listener: VideoPlayerListener) : Runnable {
    override fun run() = listener.fragment.showLoading()
}

/** Fills the video screen once its video has loaded. */
class SetupViewsWithVideoListener(val fragment: VideoDetailFragment) : (Video) -> Unit {
    override fun invoke(video: Video) = fragment.showVideo(video, this)
}
