/*
 * Click handler for the video title that opens the collection screen for the video's canonical
 * collection.
 */
package tv.vhx.video

import android.view.View
import tv.vhx.api.models.video.Metadata
import tv.vhx.api.models.video.Video
import tv.vhx.collection.CollectionFragment

class SetupViewsWithVideoTitleClickListener(
    private val collectionId: Long,
    private val canonicalCollection: Metadata.CanonicalCollection,
    private val videoListener: SetupViewsWithVideoListener,
    private val video: Video
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The two middle arguments are passed as null, and the canonical collection's id goes
        // last.
        val fragment = CollectionFragment.newInstance(collectionId, null, null, canonicalCollection.id)

        // The collection id doubles as the navigation tag, and nothing happens when the fragment
        // has no home activity.
        videoListener.fragment.homeActivity?.navigateToFragment(fragment, collectionId.toString())
    }
}
