/*
 * Holds launch settings; by default the start step is kept and FADE is used.
 */
package tv.vhx.ui.subscription

data class LaunchOptions(
    val skipStart: Boolean = false,
    val launchAnimation: LaunchAnimation = LaunchAnimation.FADE
)
