package tv.vhx.tvod

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.ui.collections.CollectionDetailView

/** The row that shows while a page loads. */
class LoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** The header row of a purchase: its description and buttons. */
class PurchaseInfoViewHolder(view: CollectionDetailView) : RecyclerView.ViewHolder(view)
