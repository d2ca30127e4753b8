/*
 * Defines the contract shared by the phone and larger-screen purchase dialogs, plus a factory that
 * picks which one to build and packs its inputs into arguments.
 */
package tv.vhx.ui.collections

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import tv.vhx.inapp.Subscription
import tv.vhx.util.Device

interface PurchaseProductDialogController {
    sealed class PurchaseAction {
        class Buy: PurchaseAction()
        class Rent: PurchaseAction()
    }

    var onInAppSelected: ((Subscription) -> Unit)?
    fun bindDetails(dialog: DialogFragment)

    /**
     * The string constants are the argument bundle keys that the delegate reads back.
     */
    companion object {
        const val TAG = "tv.vhx.ui.collections.PurchaseProductDialog"
        const val BUY_IN_APP = "buy_in_app"
        const val RENT_IN_APP = "rent_in_app"
        const val RENTAL_ACCESS_PERIOD_IN_DAYS = "rental_access_period_in_days"

        // Phones get the bottom sheet and every other device type gets a
        // PurchaseProductDialogFragment; either subscription may be null, and the delegate
        // dismisses the dialog when both are.
        fun newInstance(buyInApp: Subscription?, rentInApp: Subscription?, rentalAccessPeriodInDays: Long, onInAppSelected: ((Subscription) -> Unit)?): DialogFragment =
                when (Device.type) {
                    Device.Type.PHONE -> PurchaseProductBottomSheetDialogFragment()
                    else -> PurchaseProductDialogFragment()
                }.apply {
                    arguments = bundleOf(
                            BUY_IN_APP to buyInApp,
                            RENT_IN_APP to rentInApp,
                            RENTAL_ACCESS_PERIOD_IN_DAYS to rentalAccessPeriodInDays
                    )
                    // The callback is assigned on the instance rather than stored in the bundle.
                    this.onInAppSelected = onInAppSelected
                }
    }
}
