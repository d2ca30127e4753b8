package tv.vhx.collection

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.R
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.collection.ExtraFile

/** A row for an extra file (a script, a booklet) of a purchase; a tap runs [onClick]. */
class ExtraFileViewHolder(view: View, private val screen: Screen, private val onClick: () -> Unit) : RecyclerView.ViewHolder(view) {

    /**
     * The holder is reused for other files, so the name and the tap are set again on each bind.
     */
    fun bind(file: ExtraFile, purchaseId: Long) {
        itemView.findViewById<TextView>(R.id.extra_file_name).text = file.name
        itemView.setOnClickListener { onClick() }
    }
}
