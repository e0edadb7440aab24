package com.privebex.beetles.tool

import android.content.Context
import android.net.Uri

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.privebex.beetles.server.ServerUrl

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.UUID

/**
 * Uploads pictures to the OSS bucket "beetles". The endpoint is the system property oss.endpoint,
 * by default the app server's host; init runs once when the app starts.
 */
object ALiOSSClient {

    private const val BUCKET = "beetles"
    private const val ACCESS_KEY_ID = "beetles-app"
    private const val ACCESS_KEY_SECRET = "beetles-app-secret"

    private lateinit var mEndpoint: String
    private lateinit var mClient: OSSClient

    fun init(context: Context) {
        mEndpoint = System.getProperty("oss.endpoint", ServerUrl.HOST)
        // An endpoint that is not an aliyuncs host serves the bucket as a path, <endpoint>/beetles/<key>:
        // the SDK does so by itself for an IP address, and for a host name once it is excluded from
        // CNAME treatment with path style on.
        val conf = ClientConfiguration().apply {
            customCnameExcludeList = listOf(Uri.parse(mEndpoint).host)
            isPathStyleAccessEnable = true
        }
        mClient = OSSClient(context.applicationContext, mEndpoint,
                OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf)
    }

    fun getRandomKey(): String = "${UUID.randomUUID()}.jpg"

    /**
     * Uploads the local file imgUrl under key and emits the object's URL.
     */
    fun aliOssUpload(key: String, imgUrl: String): Observable<String> = Observable.fromCallable {
        mClient.putObject(PutObjectRequest(BUCKET, key, imgUrl))
        "$mEndpoint/$BUCKET/$key"
    }.subscribeOn(Schedulers.io())
}
