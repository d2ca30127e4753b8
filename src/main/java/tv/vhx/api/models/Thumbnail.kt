/*
 * Holds the string variants of one image by size, plus source and blurred versions; any of them
 * may be null.
 */
package tv.vhx.api.models

data class Thumbnail(val small: String?,
                     val medium: String?,
                     val large: String?,
                     val source: String?,
                     val blurred: String?)
