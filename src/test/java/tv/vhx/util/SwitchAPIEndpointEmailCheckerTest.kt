/*
 * Checks that check maps the live and qa addresses at tenant.example to their API servers, and
 * returns null for a qa address with a very long number and for an ordinary address.
 */
package tv.vhx.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tv.vhx.api.RestClient

class SwitchAPIEndpointEmailCheckerTest {

    @Test
    fun specialEmailsPickTheirEndpointAndOthersNone() {
        assertEquals("https://api.tenant.example", SwitchAPIEndpointEmailChecker.check("live@tenant.example"))
        assertEquals(RestClient.QA1_SERVER, SwitchAPIEndpointEmailChecker.check("qa1@tenant.example"))
        assertEquals("https://api.qa12.tenant.example", SwitchAPIEndpointEmailChecker.check("qa12@tenant.example"))
        assertNull(SwitchAPIEndpointEmailChecker.check("qa99999999999@tenant.example"))
        assertNull(SwitchAPIEndpointEmailChecker.check("sam@viewer.example"))
    }
}
