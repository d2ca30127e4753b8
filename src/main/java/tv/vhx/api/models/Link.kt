/*
 * Wraps one link from an API _links object.
 */
package tv.vhx.api.models

data class Link(val href: String?)
