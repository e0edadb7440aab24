package com.privebex.beetles.tool

import android.app.Application
import com.privebex.beetles.support.Phone
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ALiOSSClientTest {

    /** The OSS SDK puts the file to the stand-in's path-style bucket, and the emitted URL reads it back. */
    @Test
    fun uploadToPathStyleBucket() {
        val endpoint = Phone.backend.url()
        System.setProperty("oss.endpoint", endpoint)
        ALiOSSClient.init(RuntimeEnvironment.getApplication())
        val file = File.createTempFile("crop", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val key = ALiOSSClient.getRandomKey()
        val url = ALiOSSClient.aliOssUpload(key, file.absolutePath).blockingFirst()
        assertEquals("$endpoint/beetles/$key", url)
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(url).readBytes())
    }
}
