/*
 * Navigates the consumer's activity to the prepared video detail fragment, passing the consumer's
 * video id as a string.
 */
package tv.vhx.home

import tv.vhx.video.VideoDetailFragment

internal class NavigateToVideoAction(private val consumer: VideoOpenConsumer,
                                    private val fragment: VideoDetailFragment) : () -> Unit {

    override fun invoke() {
        consumer.activity.navigateToFragment(fragment, consumer.videoId.toString())
    }
}
