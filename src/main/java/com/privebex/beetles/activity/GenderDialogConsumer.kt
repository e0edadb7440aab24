/*
 * Opens a single-choice dialog for editing the gender of the row bound to holder, with the row's
 * current gender preselected. Confirming hands the dialog and the row's data to
 * GenderPositiveCallback, which sends the change.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailHolder
import io.reactivex.functions.Consumer

class GenderDialogConsumer<T>(internal val holder: SpeciesDetailHolder, val adapter: SpeciesDetailAdapter) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        val data = adapter.getItem(holder.adapterPosition)
        MaterialDialog.Builder(adapter.activity)
            .title("修改性别")
            .items(arrayOf("公", "母", "不确定").toList())
            .itemsCallbackSingleChoice(when (data.gender) {
                "公" -> 0
                "母" -> 1
                else -> 2
            }, SingleChoiceAlwaysTrue)
            .autoDismiss(false)
            .positiveText(R.string.dialog_positive_text)
            .onPositive(GenderPositiveCallback(this, data))
            .show()
    }
}
