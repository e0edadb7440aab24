/*
 * Finishes hiding a bottom layout: when the animation ends, the view's height becomes 0 and a
 * layout pass is requested before the listener is told.
 */
package com.privebex.beetles.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideBottomLayoutAnimatorListener(
    private val view: View,
    private val listener: DeliveryRoomManagerActivity.AnimationEndListener
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        view.layoutParams.height = 0
        view.requestLayout()
        listener.onAnimationEnd()
    }
}
