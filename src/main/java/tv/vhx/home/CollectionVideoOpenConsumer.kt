/*
 * When a collection fragment arrives, closes the loading dialog and hands clearNavigationStack a
 * block that opens that fragment, passing the collection id as text.
 */
package tv.vhx.home

import io.reactivex.functions.Consumer
import tv.vhx.collection.CollectionFragment

internal class CollectionVideoOpenConsumer(private val activity: HomeActivity, private val collectionId: Long) : Consumer<CollectionFragment> {

    override fun accept(collectionFragment: CollectionFragment) {
        activity.dismissLoadingDialog()
        activity.clearNavigationStack {
            activity.navigateToFragment(collectionFragment, collectionId.toString())
        }
    }
}
