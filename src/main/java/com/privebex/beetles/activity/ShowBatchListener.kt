/*
 * When an earlier animation ends, asks the activity to show the batch_layout bottom bar. Once that
 * finishes, it turns on the adapter's check boxes and then notifies the wrapped listener, so the
 * two callbacks run in order.
 */
package com.privebex.beetles.activity

import android.widget.LinearLayout
import com.privebex.beetles.R

class ShowBatchListener(val activity: MatterManagerActivity, val listener: MatterManagerActivity.AnimationEndListener): MatterManagerActivity.AnimationEndListener {
    override fun onAnimationEnd() {
        activity.showBottomLayout(activity.findViewById<LinearLayout>(R.id.batch_layout), object : MatterManagerActivity.AnimationEndListener {
            override fun onAnimationEnd() {
                activity.mAdapter.showCheckBox(true)
                listener.onAnimationEnd()
            }
        })
    }
}
