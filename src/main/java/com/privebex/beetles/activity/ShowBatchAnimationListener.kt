/*
 * When an earlier animation ends, passes batch_layout to the activity's showBottomLayout with a
 * ShowBatchAnimationEndListener, which later shows checkboxes and calls this object's listener.
 */
package com.privebex.beetles.activity

import android.widget.LinearLayout

import com.privebex.beetles.R

/**
 * 显示批量布局动画监听器
 */
class ShowBatchAnimationListener(
        val activity: DeliveryRoomManagerActivity,
        val listener: DeliveryRoomManagerActivity.AnimationEndListener
) : DeliveryRoomManagerActivity.AnimationEndListener {
    override fun onAnimationEnd() {
        val batchLayout = this.activity.findViewById<LinearLayout>(R.id.batch_layout)
        this.activity.showBottomLayout(batchLayout, ShowBatchAnimationEndListener(this))
    }
}
