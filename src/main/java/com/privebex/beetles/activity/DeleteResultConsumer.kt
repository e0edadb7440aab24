package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

internal class DeleteResultConsumer(val dialogCallback: DeleteDialogCallback) : Consumer<Data<Void>> {
  // The row's position when the delete is sent: by the answer the holder may show another row.
  private val position = dialogCallback.clickConsumer.holder.adapterPosition

  override fun accept(data: Data<Void>?) {
    toast(dialogCallback.activity, "删除成功")
    dialogCallback.clickConsumer.adapter.remove(position)
  }
}
