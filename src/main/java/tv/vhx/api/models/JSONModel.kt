package tv.vhx.api.models

/**
 * Base of the models sent to the API as JSON bodies.
 */
abstract class JSONModel
