/*
 * Net is a single shared client, and init must run first so that the saved token is loaded and
 * setToken can persist a new one. The headers map is written from callers' threads and read by the
 * interceptor on OkHttp's threads, so every access holds its lock. Each request method builds a
 * Request, and call parses the answer with Convert.gson into Data and fails on any code other than
 * SUCCESS. The token reaches the server only through the cookie jar.
 */
package com.privebex.beetles.tool.net

import android.content.Context
import android.content.SharedPreferences
import com.privebex.beetles.config.Config
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.ServerUrl
import com.privebex.beetles.tool.Convert
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

/**
 * The stored login token, or null when there is none or it has expired.
 */
val token: Cookie? get() = Net.it().getToken()

/**
 * The HTTP client behind every Server call. Sends the token cookie and the extra headers (the
 * team id) with each request, and turns the {code, msg, data} answer into data or a ServerError.
 */
class Net private constructor() {
    companion object {
        /** The code of a successful answer. */
        const val SUCCESS = 200

        private val net = Net()

        @JvmStatic
        fun it() = net
    }

    // Stays null until init runs, so a token set before then lives only in memory.
    private var prefs: SharedPreferences? = null
    // The raw token may already be expired, so every read goes through getToken.
    private var token: Cookie? = null
    private val headers = LinkedHashMap<String, String>()

    private val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .cookieJar(object : CookieJar {
                // Cookies in responses are ignored, which leaves the token from init or setToken
                // as the only cookie ever sent.
                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {}

                // The token goes out only while it is unexpired and only to URLs that its host and
                // path match.
                override fun loadForRequest(url: HttpUrl): List<Cookie> =
                        listOfNotNull(getToken()?.takeIf { it.matches(url) })
            })
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                // header() replaces a same-named header, so these values override any that the
                // request itself set.
                synchronized(headers) { headers.forEach { (name, value) -> builder.header(name, value) } }
                chain.proceed(builder.build())
            }
            .build()

    /**
     * Reads the token kept from an earlier run.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences("net", Context.MODE_PRIVATE)
        // Cookie.parse returns null for text it cannot parse, which leaves no token; a parsed
        // cookie keeps the expiry it was saved with.
        token = prefs!!.getString(Config.TOKEN_NAME, null)?.let { Cookie.parse(HttpUrl.get(ServerUrl.HOST), it) }
    }

    fun hasHeader(name: String) = synchronized(headers) { headers.containsKey(name) }

    fun addHeader(name: String, value: String) {
        synchronized(headers) { headers[name] = value }
    }

    fun removeHeader(name: String) {
        synchronized(headers) { headers.remove(name) }
    }

    fun setToken(token: String) {
        // hostOnlyDomain limits the token to the exact server host. A token set at time t is sent
        // until t plus TOKEN_EXPIRES_TIME milliseconds, after which getToken returns null.
        val cookie = Cookie.Builder().name(Config.TOKEN_NAME).value(token)
                .hostOnlyDomain(HttpUrl.get(ServerUrl.HOST).host()).path("/")
                .expiresAt(System.currentTimeMillis() + Config.TOKEN_EXPIRES_TIME)
                .build()
        this.token = cookie
        // Saves the text form of the cookie, which init parses back on the next run.
        prefs?.edit()?.putString(Config.TOKEN_NAME, cookie.toString())?.apply()
    }

    // An expired token reads as null but is not cleared.
    fun getToken(): Cookie? = token?.takeIf { it.expiresAt() > System.currentTimeMillis() }

    // Pairs whose value is null are skipped, so listOf("page" to "1", "type" to null) gives
    // ?page=1.
    fun <T> get(url: String, params: List<Pair<String, String?>>, clz: Class<T>) =
            call(Request.Builder().url(withQuery(url, params)).get(), clz)

    fun <T> delete(url: String, params: List<Pair<String, String?>>, clz: Class<T>) =
            call(Request.Builder().url(withQuery(url, params)).delete(), clz)

    fun <T> post(url: String, params: List<Pair<String, String?>>, clz: Class<T>) =
            call(Request.Builder().url(url).post(form(params)), clz)

    fun <T> put(url: String, params: List<Pair<String, String?>>, clz: Class<T>) =
            call(Request.Builder().url(url).put(form(params)), clz)

    fun <T> jsonPost(url: String, json: String, clz: Class<T>) =
            call(Request.Builder().url(url).post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)), clz)

    // HttpUrl.get throws for a malformed URL.
    private fun withQuery(url: String, params: List<Pair<String, String?>>): HttpUrl {
        val builder = HttpUrl.get(url).newBuilder()
        params.forEach { (name, value) -> if (value != null) builder.addQueryParameter(name, value) }
        return builder.build()
    }

    private fun form(params: List<Pair<String, String?>>): FormBody {
        val builder = FormBody.Builder()
        params.forEach { (name, value) -> if (value != null) builder.add(name, value) }
        return builder.build()
    }

    private fun <T> call(builder: Request.Builder, clz: Class<T>): Flowable<Data<T>> {
        // T is erased at runtime, so the full Data<clz> type is built here for Gson to parse the
        // data field as clz.
        val type = ParameterizedTypeImpl(Data::class.java, arrayOf(clz))
        // use closes the response once it has been parsed. A code other than 200, for example 401,
        // becomes a ServerError that carries the code and the msg.
        return BodyObservable(CallEnqueueObservable(client.newCall(builder.build())))
                .map { response -> response.use { Convert.gson.fromJson<Data<T>>(it.body()!!.charStream(), type) } }
                .map { data -> if (data.code != SUCCESS) throw ServerError(data.code, data.msg) else data }
                .toFlowable(BackpressureStrategy.BUFFER)
    }
}
