package tv.vhx.util.download

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Calls [block] with the first non-null value, then stops observing. Null means no result is
 * loaded yet.
 */
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, block: (T) -> Unit) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            if (value == null) return
            // Removed before block runs, so a value set from inside block doesn't reach it again.
            removeObserver(this)
            block(value)
        }
    })
}
