package tv.vhx.ui.subscription

/**
 * Minimum gap between resend email requests, in milliseconds.
 */
private const val RESEND_EMAIL_MINIMUM_INTERVAL = 2_000L

const val AUTH_CODE_CHECK_INTERVAL = 2_000L
