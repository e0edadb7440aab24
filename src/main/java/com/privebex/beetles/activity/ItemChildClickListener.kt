/*
 * Routes taps and long presses on the child views of a list row. A tap on the delete button opens
 * a warning dialog backed by DeleteConfirmCallback. Taps on the complete, timer or urgent buttons
 * look up the row's matter id and open the matching activity dialog, each with an action object
 * that later closes the swipe menu and refreshes the list. A long press on the row's icon opens
 * AddMatterActivity for that matter.
 */
package com.privebex.beetles.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.base.OnItemChildTouchListener
import com.privebex.beetles.tool.navigateTo

class ItemChildClickListener(val activity: MatterManagerActivity, view: RecyclerView) : OnItemChildTouchListener<SpeciesDetailHolder>(view) {

    override fun onClick(rv: RecyclerView?, holder: SpeciesDetailHolder?, child: View?) {
        // A null holder throws at once; after this line, holder is smart-cast to non-null for the
        // branches below.
        holder ?: throw NullPointerException()
        // child is compared by equality against each holder view, so a child that matches none of
        // them does nothing.
        when (child) {
            holder.deleteBtn -> {
                MaterialDialog.Builder(activity)
                    .iconRes(R.mipmap.ic_warning)
                    .title("警告")
                    .content("您确定要删除该个体嘛")
                    .positiveText(R.string.dialog_positive_text)
                    .negativeText(R.string.dialog_negative_text)
                    .onPositive(DeleteConfirmCallback(this, holder))
                    .show()
            }
            holder.completeTypeBtn -> {
                // The id list holds just this one matter, because the dialog is opened from a
                // single row.
                val matterId = activity.mAdapter.getItem(holder.adapterPosition).id
                activity.showSelectionDialog(activity, listOf(matterId), CompleteTaskAction(this, holder))
            }
            holder.timerTypeBtn -> {
                val matterId = activity.mAdapter.getItem(holder.adapterPosition).id
                activity.showTimerTaskDialog(activity, listOf(matterId), TimerTaskAction(this, holder))
            }
            holder.urgentTypeBtn -> {
                val matterId = activity.mAdapter.getItem(holder.adapterPosition).id
                activity.showUrgentTaskDialog(activity, listOf(matterId), UrgentTaskAction(this, holder))
            }
        }
    }

    override fun onLongClick(rv: RecyclerView, holder: SpeciesDetailHolder, child: View?) {
        when (child) {
            holder.beetleIc -> navigateTo(activity, Intent(activity, AddMatterActivity::class.java).apply {
                // The matter id travels under the "extra_matter_id" key for the opened activity to
                // read.
                putExtra("extra_matter_id", activity.mAdapter.getItem(holder.adapterPosition).id)
            })
            else -> {}
        }
    }
}
