/*
 * Sets a view to a fixed height when its animation starts, then notifies an end listener.
 */
package com.privebex.beetles.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * 底部弹出布局动画监听器
 */
class BottomLayoutAnimatorListener(
        private val view: View,
        private val height: Int,
        private val listener: DeliveryRoomManagerActivity.AnimationEndListener
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        this.view.layoutParams.height = this.height
        this.view.requestLayout()
        // Called from onAnimationStart, so the end listener runs right after the resize, before
        // the animation finishes.
        this.listener.onAnimationEnd()
    }
}
