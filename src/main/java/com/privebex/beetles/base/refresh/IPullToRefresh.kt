/*
 * Hooks for a pull-to-refresh cycle: start, in progress, success with a state value, error, and
 * completion.
 */
package com.privebex.beetles.base.refresh

/**
 * 描述：刷新效果的处理
 */
interface IPullToRefresh {

    fun onStartPtr()

    /**
     * 加载完成后恢复布局和显示
     * @param state 加载的取值
     */
    fun onPtrSuccess(state: Int)

    fun onPtrComplete()

    /**
     * 如果加载失败回调
     */
    fun onPtrError(errorCode: Int, errorMessage: String)

    fun onPtring()
}
