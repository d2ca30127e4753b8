package tv.vhx.tvod

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.api.models.purchase.Purchase

@RunWith(RobolectricTestRunner::class)
class PurchaseManagerTest {

    private fun purchase(id: Long) = Purchase(id, "Film $id", null, null, null, 2)

    @Test
    fun accessIsRememberedAndEndedAccessNoLongerCounts() {
        assertFalse(PurchaseManager.hasPurchases())
        PurchaseManager.sethasAccessFor(purchase(40), true)
        PurchaseManager.sethasAccessFor(purchase(41), true)
        PurchaseManager.sethasAccessFor(purchase(41), false)

        assertTrue(PurchaseManager.hasAccess(40))
        assertFalse(PurchaseManager.hasAccess(41))
        assertEquals(1, PurchaseManager.purchasesCount())
    }
}
