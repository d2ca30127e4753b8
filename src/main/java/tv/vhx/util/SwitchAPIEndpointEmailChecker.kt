/*
 * Maps a login email to an API base URL: the live email gives the live host, a "qa<number>" email
 * gives a QA host, and any other email gives null.
 */
package tv.vhx.util

import java.util.Locale

import tv.vhx.api.RestClient

object SwitchAPIEndpointEmailChecker {

    private const val LIVE_EMAIL = "live@tenant.example"
    private const val QA_EMAIL_REGEX = "qa([0-9]+)@tenant.example"

    fun check(email: String): String? {
        return when {
            email == LIVE_EMAIL -> {
                "https://api.tenant.example"
            }
            email.matches(QA_EMAIL_REGEX.toRegex()) -> {
                val qaNumber = email.replace(QA_EMAIL_REGEX.toRegex(), "$1")
                try {
                    val qa = Integer.parseInt(qaNumber)
                    if (qa == 1) {
                        RestClient.QA1_SERVER
                    } else {
                        String.format(Locale.US, "https://api.qa%d.tenant.example", qa)
                    }
                } catch (e: Exception) {
                    // parseInt can still throw on digit runs too large for an Int, and that case
                    // yields null.
                    null
                }
            }
            else -> null
        }
    }
}
