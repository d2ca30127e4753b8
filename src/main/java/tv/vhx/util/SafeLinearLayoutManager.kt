package tv.vhx.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.extension.debugLog

/**
 * A vertical LinearLayoutManager that skips a layout pass instead of crashing when the adapter
 * changed without notifying (pages arrive while the list lays out).
 */
class SafeLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Only IndexOutOfBoundsException is caught; any other exception still propagates.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // This layout pass is skipped, and the next pass lays the list out again.
            debugLog("Skipped the layout of an inconsistent list", e)
        }
    }
}
