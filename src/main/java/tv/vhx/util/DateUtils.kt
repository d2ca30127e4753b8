package tv.vhx.util

import java.time.Period

/**
 * Years count as 12 months of 30 days: "P1Y2M3D" gives 14*30 + 3 = 423. A malformed string throws
 * DateTimeParseException.
 */
object DateUtils {

    /**
     * The days of an ISO-8601 period such as "P7D", "P1W" or "P1M" (a month counts 30 days).
     */
    fun getNumberOfDays(isoPeriod: String): Int = Period.parse(isoPeriod).let { it.toTotalMonths().toInt() * 30 + it.days }
}
