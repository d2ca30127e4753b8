package tv.vhx.video

import android.view.View
import tv.vhx.api.models.video.Metadata
import tv.vhx.api.models.video.Video
import tv.vhx.collection.CollectionFragment

class SetupViewsWithVideoTitleClickListener(
    private val collectionId: Long,
    private val canonicalCollection: Metadata.CanonicalCollection,
    private val parent: SetupViewsWithVideoListener,
    private val video: Video
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Only the collection id and the canonical collection id are passed; both nulls leave
        // those arguments unset.
        val fragment = CollectionFragment.newInstance(collectionId, null, null, canonicalCollection.id)

        // The collection id string is the navigation tag, so navigating to the same collection
        // reuses the same tag.
        parent.fragment.homeActivity?.navigateToFragment(fragment, collectionId.toString())
    }
}
