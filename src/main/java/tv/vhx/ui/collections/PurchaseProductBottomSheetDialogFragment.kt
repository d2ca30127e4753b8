/*
 * A bottom-sheet form of the purchase dialog with its own theme, whose details are filled in by
 * the shared controller delegate it forwards to.
 */
package tv.vhx.ui.collections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import tv.vhx.R

/**
 * Delegating with by gives each fragment its own delegate instance, so onInAppSelected is stored
 * per dialog.
 */
class PurchaseProductBottomSheetDialogFragment: BottomSheetDialogFragment(), PurchaseProductDialogController by PurchaseProductDialogControllerDelegate() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.PurchaseProductDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bottom_sheet_purchase_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindDetails reads dialog.view, which is available by the time onViewCreated runs.
        bindDetails(this)
        view.findViewById<View>(R.id.closeButton).visibility = View.GONE
        view.findViewById<View>(R.id.cancelButton)?.apply {
            this.setOnClickListener { this@PurchaseProductBottomSheetDialogFragment.dismiss() }
        }
    }

}
