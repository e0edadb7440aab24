/*
 * On a tap, shows a warning dialog that names the species in the holder's current row. Confirming
 * hands this consumer to DeleteConfirmCallback, which reads holder and adapter back through it.
 */
package com.privebex.beetles.fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer

class DeleteConfirmConsumer(val holder: SpeciesFragment.SpeciesHolder, val adapter: SpeciesFragment.SpeciesAdapter) :
    Consumer<Unit> {
    override fun accept(t: Unit) {
        // The cast throws unless the adapter's context is a ToneActivity.
        val activity = adapter.context as ToneActivity
        MaterialDialog.Builder(activity)
            .iconRes(R.mipmap.ic_warning)
            .title("警告")
            .content("您确定要删除${adapter.getItem(holder.adapterPosition).chineseName}嘛")
            .positiveText(R.string.dialog_positive_text)
            .negativeText(R.string.dialog_negative_text)
            .onPositive(DeleteConfirmCallback(this, activity))
            .show()
    }
}
