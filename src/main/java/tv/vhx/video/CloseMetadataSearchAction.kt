/*
 * Removes the metadata search child fragment, found by its tag, with a fast fade-out, and returns
 * quietly when none is attached.
 */
package tv.vhx.video

import tv.vhx.R

class CloseMetadataSearchAction(private val fragment: VideoDetailFragment) : () -> Unit {
    override fun invoke() {
        val metadataFragment = fragment.childFragmentManager.findFragmentByTag("tv.vhx.video.metadata.MetadataSearchFragment") ?: return
        fragment.childFragmentManager.beginTransaction().setCustomAnimations(0, R.anim.fade_out_fast, 0, 0).remove(metadataFragment).commit()
    }
}
