/*
 * Turns any thrown exception into a ServerError that carries a numeric code and a user-facing
 * message. handler logs the exception's message, passes an existing ServerError through unchanged,
 * and gives connection, unknown-host, timeout and JSON failures their own codes; anything else
 * gets the catch-all code.
 */
package com.privebex.beetles.tool.net

import com.privebex.beetles.tool.L
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException

/**
 * As a data class, equality and hashCode come from code, msg and throwable.
 */
data class ServerError(val code: Int, var msg: String, var throwable: Throwable? = null) : Throwable() {
    companion object {
        const val UNLOGIN = 5//未登录

        private const val UNDEFINE = 1000//未知错误码
        private const val CONNECTION = 1001//网络连接失败
        private const val SOCKETTIMEOUT = 1002//连接超时
        private const val UNKNOWNHOST = 1003//网络连接失败
        private const val NO_STORAGE = 1004//存储空间不足
        private const val JSON_PARSE = 1100//json解析异常

        const val LOSS_PERMISSION = 128

        private const val NULL = 10000//空指针异常
        private const val ILLEGAL_STATE = 10001//未知状态异常

        /**
         * Builds and returns the error without throwing it; the caller decides whether to throw.
         */
        fun throwNullError(): ServerError {
            return ServerError(NULL, "空指针异常", KotlinNullPointerException())
        }

        fun throwIllegalStateError(msg: String): ServerError {
            return ServerError(ILLEGAL_STATE, msg, KotlinNullPointerException())
        }

        /**
         * Example: a SocketTimeoutException becomes code 1002 with the timeout message, and the
         * original exception is kept in throwable.
         */
        fun handler(exc: Throwable): ServerError {
            L.e(exc.message.toString())

            // ServerError is matched first so errors that were already mapped are not wrapped a
            // second time.
            return when (exc) {
                is ServerError -> exc
                is ConnectException -> ServerError(CONNECTION, "网络连接失败，请检查网络！", exc)
                is UnknownHostException -> ServerError(UNKNOWNHOST, "网络连接失败，请检查网络！", exc)
                is SocketTimeoutException -> ServerError(SOCKETTIMEOUT, "网络连接超时，请重新连接！", exc)

                is JSONException -> ServerError(JSON_PARSE, "JSON解析异常,请检查数据类型！ $exc", exc)

                else -> ServerError(UNDEFINE, "服务器开小差了，请稍后重试！", exc)
            }
        }
    }
}
