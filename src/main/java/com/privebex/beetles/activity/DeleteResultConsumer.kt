package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

internal class DeleteResultConsumer(val dialogCallback: DeleteDialogCallback) : Consumer<Data<Void>> {
  override fun accept(data: Data<Void>?) {
    toast(dialogCallback.activity, "删除成功")
    // Removes the row by the holder's position when the response arrives, not at click time.
    dialogCallback.clickConsumer.adapter.remove(dialogCallback.clickConsumer.holder.adapterPosition)
  }
}
