/*
 * Takes a built collection fragment, dismisses the loading dialog, then clears the navigation
 * stack with a block that navigates to the fragment, passing the collection id as a string.
 */
package tv.vhx.home

import io.reactivex.functions.Consumer
import tv.vhx.collection.CollectionFragment

internal class CollectionOpenConsumer(private val activity: HomeActivity, private val collectionId: Long) : Consumer<CollectionFragment> {

    override fun accept(collectionFragment: CollectionFragment) {
        activity.dismissLoadingDialog()
        activity.clearNavigationStack {
            activity.navigateToFragment(collectionFragment, collectionId.toString())
        }
    }
}
