package tv.vhx.api.models.authentication

/**
 * The code a TV shows for the user to activate on another device.
 */
class AuthCode(val code: String)
