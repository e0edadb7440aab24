/*
 * Hooks for a refresh started from code, mirroring the pull-to-refresh set: start, progress,
 * success, error, completion.
 */
package com.privebex.beetles.base.refresh

interface IRefresh {
    fun onStartRefresh()

    /**
     * 加载完成后恢复布局和显示
     * @param state 加载的取值
     */
    fun onRefreshSuccess(state: Int)

    fun onRefreshComplete()

    /**
     * 如果加载失败回调
     */
    fun onRefreshError(errorCode: Int, errorMessage: String)

    /**
     * 加载中
     */
    fun onRefreshing()

}
