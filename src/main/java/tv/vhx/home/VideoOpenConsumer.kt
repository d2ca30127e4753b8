package tv.vhx.home

import io.reactivex.functions.Consumer
import tv.vhx.video.VideoDetailFragment

/** Opens a linked video's screen once it has loaded, over the home screen alone. */
internal class VideoOpenConsumer(val activity: HomeActivity, val videoId: Long) : Consumer<VideoDetailFragment> {

    override fun accept(fragment: VideoDetailFragment) {
        activity.dismissLoadingDialog()
        // The video screen opens only after every screen over home is popped.
        activity.clearNavigationStack(NavigateToVideoAction(this, fragment))
    }
}
