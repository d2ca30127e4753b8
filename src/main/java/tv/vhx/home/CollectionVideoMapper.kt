/*
 * Maps a loaded collection to a fragment built from the stored collection and video ids rather
 * than the emitted collection's contents.
 */
package tv.vhx.home

import io.reactivex.functions.Function
import tv.vhx.api.models.collection.Collection
import tv.vhx.collection.CollectionFragment

internal class CollectionVideoMapper(private val collectionId: Long, private val videoId: Long) : Function<Collection, CollectionFragment> {

    override fun apply(collection: Collection): CollectionFragment {
        return CollectionFragment.newInstance(collectionId, videoId)
    }
}
