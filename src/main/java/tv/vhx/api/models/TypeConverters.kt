package tv.vhx.api.models

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * Dates are stored as epoch milliseconds.
 */
class DateTypeConverter {
    /**
     * Keeps millisecond precision. Null passes through as null.
     */
    fun toLong(date: Date?): Long? = date?.time

    fun toDate(value: Long?): Date? = value?.let { Date(it) }
}

/**
 * Lists of strings are stored as a JSON array.
 */
class StringListTypeConverter {
    /**
     * A null list stays null instead of being stored as an empty array.
     */
    fun toString(list: List<String>?): String? = list?.let { Gson().toJson(it) }

    fun toStringList(value: String?): List<String>? =
            value?.let { Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
}

/**
 * Links are stored as their JSON object.
 */
class LinkTypeConverter {
    fun toString(link: Link?): String? = link?.let { Gson().toJson(it) }

    fun toLink(value: String?): Link? = value?.let { Gson().fromJson(it, Link::class.java) }
}
