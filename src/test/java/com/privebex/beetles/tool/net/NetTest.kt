/*
 * The app's Net functions (httpGet, httpPost, httpPut, httpDelete, httpJson, token and header
 * helpers) are checked against a JDK HttpServer on a free local port. One handler in the companion
 * stores each request in seen and replies with the shared answer and status. A test sets answer
 * (and status) before a call and reads seen after it. These fields are shared by every test, so a
 * test that changes status sets it back.
 */
package com.privebex.beetles.tool.net

import com.privebex.beetles.server.Data
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/**
 * Net against a local HTTP server that records each request and answers what the test queues.
 */
class NetTest {
    /**
     * The query is kept raw (still URL-encoded), the body as UTF-8 text, and each header as its
     * first value or null.
     */
    class Seen(val method: String, val query: String?, val body: String, val cookie: String?, val team: String?, val type: String?)

    /**
     * note is nullable so the tests can show that a null field is left out of both form and JSON
     * bodies.
     */
    data class Bean(val ids: List<String>, val name: String, val note: String?, val count: Int)

    companion object {
        private lateinit var server: HttpServer
        private lateinit var url: String
        /**
         * Replaced by every request; null until the first one arrives.
         */
        private var seen: Seen? = null
        private var answer = ""
        /**
         * The default is 200; turnsFailuresIntoServerErrors sets 500 and restores 200 in its
         * finally block.
         */
        private var status = 200

        @BeforeClass
        @JvmStatic
        fun start() {
            // Port 0 lets the system pick a free port, and a backlog of 0 means the system
            // default.
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            // The context "/" catches every path, so any URL on this server reaches this handler.
            server.createContext("/") { exchange ->
                seen = Seen(exchange.requestMethod, exchange.requestURI.rawQuery,
                        exchange.requestBody.readBytes().toString(Charsets.UTF_8),
                        exchange.requestHeaders.getFirst("Cookie"), exchange.requestHeaders.getFirst("teamId"),
                        exchange.requestHeaders.getFirst("Content-Type"))
                val bytes = answer.toByteArray()
                exchange.sendResponseHeaders(status, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            server.start()
            // Path under /community-app/ like the app's endpoints; the handler ignores the path
            // itself.
            url = "http://127.0.0.1:${server.address.port}/community-app/x"
            System.setProperty("beetles.host", "http://127.0.0.1:${server.address.port}")
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.stop(0)
    }

    /**
     * Splits a form or query string on & and on the first =, decoding only the values; for example
     * "a=1&a=%E4%B8%AD+2" gives [a to 1, a to "中 2"].
     */
    private fun pairs(s: String?) = s!!.split("&").map { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /**
     * Waits up to 10 s, takes the one error (single() throws if there are none or several), and
     * converts it with ServerError.handler.
     */
    private fun <T> fails(flowable: io.reactivex.Flowable<Data<T>>): ServerError =
            ServerError.handler(flowable.test().awaitDone(10, TimeUnit.SECONDS).errors().single())

    @Test
    fun encodesPairsAndBeans() {
        answer = """{"code":200,"msg":"ok","data":7}"""
        // The null value for b is dropped, the repeated key a keeps both values in order, and the
        // space and Chinese text survive encoding.
        val got = httpGet(url, listOf("a" to "1", "b" to null, "a" to "中 2"), Int::class.javaObjectType).blockingFirst()
        assertEquals(7, got.data)
        assertEquals("GET", seen!!.method)
        assertEquals(listOf("a" to "1", "a" to "中 2"), pairs(seen!!.query))
        // No data field: the Void calls below only need code and msg.
        answer = """{"code":200,"msg":"ok"}"""

        httpPost(url, Bean(listOf("x", "y"), "n", null, 3), Void::class.java).blockingFirst()
        assertEquals("POST", seen!!.method)
        // The list field ids becomes one pair per element, the null note is left out, and the keys
        // follow the field order of Bean.
        assertEquals(listOf("ids" to "x", "ids" to "y", "name" to "n", "count" to "3"), pairs(seen!!.body))

        httpPut(url, listOf("k" to "v"), Void::class.java).blockingFirst()
        assertEquals("PUT" to listOf("k" to "v"), seen!!.method to pairs(seen!!.body))

        httpDelete(url, listOf("ids" to "9"), Void::class.java).blockingFirst()
        assertEquals("DELETE" to listOf("ids" to "9"), seen!!.method to pairs(seen!!.query))

        httpJson(url, Bean(listOf("x"), "n", null, 3), Void::class.java).blockingFirst()
        // The JSON body also omits the null note.
        assertEquals("""{"ids":["x"],"name":"n","count":3}""", seen!!.body)
        assertEquals(true, seen!!.type!!.startsWith("application/json"))
    }

    @Test
    fun sendsTokenAndTeamHeader() {
        answer = """{"code":200,"msg":"ok"}"""
        setToken("t-1")
        addHeader("teamId", "team-9")
        httpGet(url, emptyList(), Void::class.java).blockingFirst()
        // The token travels as the APP_TOKEN cookie and the team as its own teamId header.
        assertEquals("APP_TOKEN=t-1" to "team-9", seen!!.cookie to seen!!.team)
        assertEquals("t-1", token!!.value())
        removeHeader("teamId")
        httpGet(url, emptyList(), Void::class.java).blockingFirst()
        // Once removed, the header is not sent at all, not even as an empty value.
        assertNull(seen!!.team)
        assertEquals(false, hasHeader("teamId"))
    }

    @Test
    fun turnsFailuresIntoServerErrors() {
        // Each failure code arrives in an envelope with HTTP status 200, and the error keeps the
        // same code and msg.
        for (code in listOf(5, 128, 400)) {
            answer = """{"code":$code,"msg":"失败$code"}"""
            val e = fails(httpGet(url, emptyList(), Void::class.java))
            assertEquals(code to "失败$code", e.code to e.msg)
        }
        status = 500
        answer = "boom"
        // the error status reaches the caller alone: nothing more goes to Rx's global handler (on a phone, a crash)
        val global = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { global.add(it) }
        try {
            assertEquals(500, fails(httpGet(url, emptyList(), Void::class.java)).code)
            // Gives a late error time to reach the global handler before the list is checked.
            Thread.sleep(300)
            assertEquals(listOf<Throwable>(), global.toList())
        } finally {
            // null puts back RxJava's default error handling for the tests that run after this
            // one.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null)
            status = 200
        }
        // With nothing expected on port 1, the connection fails and the error carries the
        // network-failure message.
        val refused = fails(httpGet("http://127.0.0.1:1/x", emptyList(), Void::class.java))
        assertEquals("网络连接失败，请检查网络！", refused.msg)
    }
}
