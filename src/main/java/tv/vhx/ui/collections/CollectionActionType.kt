package tv.vhx.ui.collections

import android.view.View
import tv.vhx.api.models.item.Item

/** Events a collection screen's list sends to the screen. */
sealed class CollectionActionType {

    /** An item was tapped ([onFullscreen]: to play it at once). */
    class SelectedItem(val item: Item, val view: View?, val onFullscreen: Boolean?, val parentId: Long?) : CollectionActionType()

    /** The action needs a signed-in user. */
    object PermissionRequired : CollectionActionType()

    /**
     * Asks for the trailer with this id to be played.
     */
    class WatchTrailer(val trailerId: Long) : CollectionActionType()

    /**
     * A page request timed out.
     */
    object NetworkError : CollectionActionType()
}
