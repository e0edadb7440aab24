package com.privebex.beetles.base.refresh

/**
 * Load-more lifecycle hooks, parallel to IPullToRefresh and IRefresh.
 */
interface ILoadMore {
    fun onLoadComplete()
    /**
     * 加载完成后恢复布局和显示
     * @param state 加载的取值
     */
    fun onLoadingSuccess(state: Int)

    /**
     * 如果加载失败回调
     */
    fun onLoadError(errorCode: Int, errorMessage: String)
    /**
     * 加载中
     */
    fun onLoading()

    /**
     * 开始加载
     */
    fun onStartLoad()
}
