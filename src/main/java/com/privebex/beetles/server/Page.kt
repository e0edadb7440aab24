/*
 * Generic abstract base that holds page counters and the items of one page.
 */
package com.privebex.beetles.server

abstract class Page<T>(
    val pageNum: Int,
    val pageSize: Int,
    val totalCount: Int,
    val totalPage: Int,
    list: List<T>
) {
    /**
     * Exposes the constructor's list argument as a read-only property.
     */
    val list: List<T> = list
}
