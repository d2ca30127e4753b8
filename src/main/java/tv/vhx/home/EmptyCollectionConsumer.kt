/*
 * Consumer for collections with items that discards each value it receives.
 */
package tv.vhx.home

import io.reactivex.functions.Consumer
import tv.vhx.api.models.collection.CollectionWithItems

private object EmptyCollectionConsumer : Consumer<CollectionWithItems> {

    override fun accept(collectionWithItems: CollectionWithItems) = Unit
}
