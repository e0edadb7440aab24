/*
 * When a hide animation ends, collapses the view to zero height and requests a new layout. It then
 * notifies the given listener, so the listener's work runs after the view is collapsed.
 */
package com.privebex.beetles.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * 动画监听器
 */
class HideAnimatorListener(private val view: View, private val listener: MatterManagerActivity.AnimationEndListener) : AnimatorListenerAdapter() {


    override fun onAnimationEnd(animation: Animator?) {
        view.layoutParams.height = 0
        view.requestLayout()
        listener.onAnimationEnd()
    }
}
