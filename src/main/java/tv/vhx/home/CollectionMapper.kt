package tv.vhx.home

import io.reactivex.functions.Function
import tv.vhx.api.models.collection.Collection
import tv.vhx.collection.CollectionFragment

private class CollectionMapper<T, R>(private val collectionId: Long) : Function<Collection, CollectionFragment> {

    /**
     * The loaded collection is ignored; only the stored id is used.
     */
    override fun apply(it: Collection): CollectionFragment {
        return CollectionFragment.newInstance(collectionId)
    }
}
