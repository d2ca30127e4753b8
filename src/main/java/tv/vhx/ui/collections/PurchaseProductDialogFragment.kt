package tv.vhx.ui.collections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import tv.vhx.R

/**
 * Purchase dialog of tablets and TVs; all binding and the selection callback come from the shared
 * delegate. It closes through its close button.
 */
class PurchaseProductDialogFragment : DialogFragment(), PurchaseProductDialogController by PurchaseProductDialogControllerDelegate() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached to container here; the dialog attaches it.
        return inflater.inflate(R.layout.dialog_bottom_sheet_purchase_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate binds into the inflated view, so this must run after onCreateView.
        bindDetails(this)
        view.findViewById<View>(R.id.closeButton).setOnClickListener { dismiss() }
    }
}
