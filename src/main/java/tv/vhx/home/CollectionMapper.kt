package tv.vhx.home

import io.reactivex.functions.Function
import tv.vhx.api.models.collection.Collection
import tv.vhx.collection.CollectionFragment

internal class CollectionMapper(private val collectionId: Long) : Function<Collection, CollectionFragment> {

    /**
     * The loaded collection's type picks the grid or the detail layout.
     */
    override fun apply(collection: Collection): CollectionFragment {
        return CollectionFragment.newInstance(collection)
    }
}
