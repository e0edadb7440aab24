/*
 * After a successful request, passes the SelectionConfirmConsumer's dialog to that consumer's
 * listener; the data, which may be null, is ignored.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data

import io.reactivex.functions.Consumer

/**
 * 请求成功后通知任务监听器
 */
internal class SelectionResultConsumer(
        private val action: SelectionConfirmConsumer
) : Consumer<Data<Void>> {
    override fun accept(data: Data<Void>?) {
        this.action.listener.onAction(this.action.dialog)
    }
}
