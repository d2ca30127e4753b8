/*
 * Lists the downloaded videos, or, when there are none, reports one row of the empty layout. The
 * view type is the row's layout id, which onCreateViewHolder inflates directly. Delete removes the
 * download's records on an I/O thread and tells the listener at once; remove() then drops the row
 * from this adapter's own copy of the list.
 */
package tv.vhx.lists.offline

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.extension.inflate
import tv.vhx.util.download.manager.getOfflineContentApi
import tv.vhx.util.imaging.ImageHelper

/**
 * The downloaded videos, or with none a single row that offers to sign up and to explore.
 */
class OfflineVideoAdapter(private val listener: ActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ActionListener {
        fun onItemSelected(view: View, position: Int, vhxId: Long)
        fun deleteItem(position: Int, videoId: Long)
        fun onSignUpBtnClicked()
        fun onExploreBtnClicked()
    }

    /**
     * The adapter's own copy; setData replaces its contents and does not keep the caller's list.
     */
    private val videos = mutableListOf<OfflineVideo>()

    init {
        // Video ids, plus the layout id for the empty row, keep each row's identity across
        // refreshes.
        setHasStableIds(true)
    }

    fun setData(data: List<OfflineVideo>) {
        videos.clear()
        videos.addAll(data)
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        videos.removeAt(position)
        // Removing the last video leaves the count at 1 (the empty row), so notifyItemRemoved
        // would not match; a full refresh is used instead.
        if (videos.isEmpty()) notifyDataSetChanged() else notifyItemRemoved(position)
    }

    /**
     * An empty list still yields one row, the empty state.
     */
    override fun getItemCount() = if (videos.isEmpty()) 1 else videos.size

    /** The empty row's id is its layout's. */
    override fun getItemId(position: Int): Long = videos.getOrNull(position)?.id ?: R.layout.empty_list_layout.toLong()

    /**
     * The layout id doubles as the view type, so each view type inflates its own layout.
     */
    override fun getItemViewType(position: Int) = if (videos.isEmpty()) R.layout.empty_list_layout else R.layout.row_offline_video

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(parent.inflate(viewType)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView
        val video = videos.getOrNull(position)
        if (video == null) {
            row.findViewById<View>(R.id.empty_list_sign_up_button).apply {
                // Checked on each bind, so the sign-up button is hidden for a signed-in user.
                visibility = if (VHXApplication.preferences.isLoggedIn) View.GONE else View.VISIBLE
                setOnClickListener { listener.onSignUpBtnClicked() }
            }
            row.findViewById<View>(R.id.empty_list_explore_button).setOnClickListener { listener.onExploreBtnClicked() }
            return
        }
        row.findViewById<TextView>(R.id.offline_video_title).text = video.name
        val thumb = row.findViewById<ImageView>(R.id.offline_video_thumb)
        thumb.transitionName = "offline_video_thumb_${video.id}"
        ImageHelper.load(thumb, video.thumbnailUrl)
        // The position is read at tap time, so it reflects removals made since the bind; it is -1
        // (NO_POSITION) while the row is leaving.
        row.setOnClickListener { listener.onItemSelected(row, holder.bindingAdapterPosition, video.id) }
        row.findViewById<View>(R.id.offline_video_delete_button).setOnClickListener {
            // the download's record and its subtitles' go, then its row
            Completable.fromAction {
                getOfflineContentApi().delete(video.id)
                VHXApplication.database.offlineSubtitleDao().run { getByOfflineVideoId(video.id).blockingGet().forEach { delete(it.id) } }
            }.subscribeOn(Schedulers.io()).subscribe({}, {})
            // The listener is told without waiting for the deletion to finish.
            listener.deleteItem(holder.bindingAdapterPosition, video.id)
        }
    }
}
