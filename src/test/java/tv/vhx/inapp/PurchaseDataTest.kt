/*
 * Checks the order PurchaseData defines through its natural comparison, as sorted() applies it.
 */
package tv.vhx.inapp

import org.junit.Assert.assertEquals
import org.junit.Test

class PurchaseDataTest {

    private fun purchase(id: String, time: Long, autoRenewing: Boolean?) =
            PurchaseData(productId = id, purchaseTime = time, autoRenewing = autoRenewing, amazonUserId = null, amazonMarketPlace = null)

    @Test
    fun purchasesSortAutoRenewingFirstThenNewestFirst() {
        val purchases = listOf(purchase("old", 1, true), purchase("newer", 3, null), purchase("renewing", 2, true), purchase("oldest", 0, false))
        // Auto-renewing first, newest first among them: renewing (2) before old (1); then the
        // rest, newer (3) before oldest (0).
        assertEquals(listOf("renewing", "old", "newer", "oldest"), purchases.sorted().map { it.productId })
        // The reversed input gives the same order, so the result comes from the comparison and not
        // from where items started.
        assertEquals(listOf("renewing", "old", "newer", "oldest"), purchases.reversed().sorted().map { it.productId })
    }
}
