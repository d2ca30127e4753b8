package tv.vhx.collection

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.R
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.item.Item
import tv.vhx.util.imaging.ImageHelper

/** A row of a list of items (videos, collections, purchases): its thumbnail and name; a tap selects it. */
class VHXListItemHolder(view: View, private var parentId: Long?, private val screen: Screen) : RecyclerView.ViewHolder(view) {

    sealed class ItemAction {
        class Selected(val item: Item) : ItemAction()
    }

    private var onItemActionCallback: ((ItemAction) -> Unit)? = null

    fun bind(item: Item, @Suppress("UNUSED_PARAMETER") isLast: Boolean, parentId: Long?) {
        // The holder is reused across rows, so the parent id is replaced on every bind.
        this.parentId = parentId
        itemView.findViewById<TextView>(R.id.item_title).text = item.name
        val thumb = itemView.findViewById<ImageView>(R.id.item_thumb)
        // the thumbnail moves into the screen that the tap opens
        thumb.transitionName = "item_thumb_${item.id}"
        ImageHelper.load(thumb, item.thumbnail?.medium)
        // The callback is read at tap time, so one set after binding still applies; with none set,
        // a tap does nothing.
        itemView.setOnClickListener { onItemActionCallback?.invoke(ItemAction.Selected(item)) }
    }

    fun setOnItemActionCallback(callback: (ItemAction) -> Unit) {
        onItemActionCallback = callback
    }
}
