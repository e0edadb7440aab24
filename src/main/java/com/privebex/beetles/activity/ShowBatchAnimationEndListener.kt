/*
 * Once the batch layout is shown, turns on the adapter's checkboxes and then forwards the end
 * callback to the caller's listener.
 */
package com.privebex.beetles.activity

/**
 * 此为监听器显示完批量布局后的监听器，显示勾选框调用者可以进行下一步操作
 */
class ShowBatchAnimationEndListener(
        val batch: ShowBatchAnimationListener
) : DeliveryRoomManagerActivity.AnimationEndListener {
    override fun onAnimationEnd() {
        this.batch.activity.mAdapter.showCheckBox(true)
        this.batch.listener.onAnimationEnd()
    }
}
