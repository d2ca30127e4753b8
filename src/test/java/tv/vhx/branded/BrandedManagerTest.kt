/*
 * Checks that BrandedManager.loadBrandedProduct fails with an IOException when the server is down
 * and nothing was loaded before. It also checks that after one successful load, the saved product,
 * price included, is served while the server is down again.
 */
package tv.vhx.branded

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.ApiServerRule
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class BrandedManagerTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theBrandedProductComesFromTheCacheWhenTheNetworkIsDown() {
        api.server.stop()
        assertTrue(BrandedManager.loadBrandedProduct().materialize().blockingGet().error is IOException)

        // Calling the rule's before again starts a new server, points the base URL at it and
        // resets the REST client.
        api.before()
        assertEquals("Northern Lights", BrandedManager.loadBrandedProduct().blockingGet().name)
        api.server.stop()
        val cached = BrandedManager.loadBrandedProduct().blockingGet()
        assertEquals("Northern Lights", cached.name)
        assertEquals("$59.99", cached.price!!.yearly!!.formatted)
    }
}
