/*
 * Top-level HTTP helpers over the shared Net.it() client. Header and token calls forward to it
 * directly. Each request function returns Net's stream with subscribeOn(Schedulers.io()), so the
 * request starts on an IO thread and observers must move to the main thread themselves. Bean
 * overloads flatten an object into form pairs through its JSON tree, while httpJson sends the
 * whole object as JSON text.
 */
package com.privebex.beetles.tool.net

import com.privebex.beetles.tool.Convert

import io.reactivex.schedulers.Schedulers

fun hasHeader(name: String) = Net.it().hasHeader(name)

fun addHeader(name: String, value: String) = Net.it().addHeader(name, value)

fun removeHeader(name: String) = Net.it().removeHeader(name)

fun setToken(token: String) = Net.it().setToken(token)

fun getToken() = Net.it().getToken()

fun <T> httpGet(url: String, params: List<Pair<String, String?>>, clz: Class<T>) =
        Net.it().get(url, params, clz).subscribeOn(Schedulers.io())

fun <T> httpGet(url: String, bean: Any, clz: Class<T>) =
        httpGet(url, any2Params(bean), clz)

fun <T> httpPost(url: String, params: List<Pair<String, String?>>, clz: Class<T>) =
        Net.it().post(url, params, clz).subscribeOn(Schedulers.io())

fun <T> httpPost(url: String, bean: Any, clz: Class<T>) =
        httpPost(url, any2Params(bean), clz)

fun <T> httpPut(url: String, params: List<Pair<String, String?>>, clz: Class<T>) =
        Net.it().put(url, params, clz).subscribeOn(Schedulers.io())

fun <T> httpPut(url: String, bean: Any, clz: Class<T>) =
        httpPut(url, any2Params(bean), clz)

fun <T> httpDelete(url: String, params: List<Pair<String, String?>>, clz: Class<T>) =
        Net.it().delete(url, params, clz).subscribeOn(Schedulers.io())

/**
 * Each top-level JSON field becomes one pair, and an array field becomes one pair per element
 * under the same key. For example, {"id":3,"tags":["a","b"]} yields (id,"3"), (tags,"a"),
 * (tags,"b"). Only primitive values flatten: asString throws on a nested object.
 */
private fun any2Params(params: Any): List<Pair<String, String>> {
    val obj = Convert.jsonObject(params)
    val list = arrayListOf<Pair<String, String>>()
    obj.entrySet().forEach { entry ->
        entry.apply {
            if (value.isJsonArray) value.asJsonArray.forEach { element -> list.add(key to element.asString) }
            else list.add(key to value.asString)
        }
    }
    return list
}

fun <T> httpJson(url: String, params: Any, clz: Class<T>) =
        Net.it().jsonPost(url, Convert.toJson(params), clz)
                .subscribeOn(Schedulers.io())
