package tv.vhx.ui.subscription.stepviews

/**
 * Time in milliseconds, so 2_000L is two seconds.
 */
const val LOADING_DELAY_TOLERATION = 2_000L
