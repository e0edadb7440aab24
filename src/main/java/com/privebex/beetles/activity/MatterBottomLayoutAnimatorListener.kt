/*
 * When the animation starts, sets the view straight to the target height, relays it out, and calls
 * the listener's onAnimationEnd at once.
 */
package com.privebex.beetles.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class MatterBottomLayoutAnimatorListener(val view: View, val targetHeight: Int, val listener: MatterManagerActivity.AnimationEndListener) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        view.layoutParams.height = targetHeight
        view.requestLayout()
        listener.onAnimationEnd()
    }
}
