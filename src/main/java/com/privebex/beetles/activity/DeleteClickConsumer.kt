/*
 * Asks for confirmation before deleting a row's species. A click opens a warning dialog naming the
 * species, and only its positive button passes control to DeleteDialogCallback, which sends the
 * delete.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer

internal class DeleteClickConsumer(val holder: SingleSpeciesActivity.SpeciesHolder,
                                   val adapter: SingleSpeciesActivity.SpeciesAdapter)
  : Consumer<Unit> {

  override fun accept(unit: Unit) {
    // The cast throws if the adapter's context is not a ToneActivity.
    val activity = adapter.context as ToneActivity
    MaterialDialog.Builder(activity)
      .iconRes(R.mipmap.ic_warning)
      .title("警告")
      .content("您确定要删除${adapter.getItem(holder.adapterPosition).chineseName}嘛")
      .positiveText(R.string.dialog_positive_text)
      .negativeText(R.string.dialog_negative_text)
      .onPositive(DeleteDialogCallback(this, activity))
      .show()
  }
}
