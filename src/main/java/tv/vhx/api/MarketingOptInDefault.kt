/*
 * Response body of the opt-in default request: one boolean value.
 */
package tv.vhx.api

class MarketingOptInDefault(val default: Boolean)
