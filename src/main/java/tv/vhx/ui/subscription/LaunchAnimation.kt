/*
 * Pairs each launch style with four animation resource ids and hands them out as one ordered int
 * array.
 */
package tv.vhx.ui.subscription

import tv.vhx.R

enum class LaunchAnimation(
    private val enterAnimationResourceId: Int,
    private val exitAnimationResourceId: Int,
    private val popEnterAnimationResourceId: Int,
    private val popExitAnimationResourceId: Int,
) {
    /**
     * SLIDE pushes up on enter and pop-enter, but it fades out on pop-exit rather than pushing
     * down.
     */
    SLIDE(
        enterAnimationResourceId = R.anim.push_up_in,
        exitAnimationResourceId = R.anim.push_down_out,
        popEnterAnimationResourceId = R.anim.push_up_in,
        popExitAnimationResourceId = R.anim.fade_out
    ),
    FADE(
        enterAnimationResourceId =  R.anim.fade_in,
        exitAnimationResourceId = R.anim.fade_out,
        popEnterAnimationResourceId = R.anim.fade_in,
        popExitAnimationResourceId = R.anim.fade_out
    );

    /**
     * A new array is built on every read, in the order enter, exit, pop-enter, pop-exit, and
     * callers read it by position.
     */
    val animationArray: IntArray
        get() = arrayOf(
            enterAnimationResourceId,
            exitAnimationResourceId,
            popEnterAnimationResourceId,
            popExitAnimationResourceId
        ).toIntArray()
}
