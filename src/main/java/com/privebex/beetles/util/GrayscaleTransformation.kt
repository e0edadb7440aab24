/*
 * A Glide transformation that redraws each bitmap through a zero-saturation colour matrix. The
 * output is a pooled ARGB_8888 bitmap the size of the source.
 */
package com.privebex.beetles.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Turns the image grey, for rows that ended (dead or discontinued).
 */
class GrayscaleTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        // setSaturation(0f) sets each pixel's red, green and blue to the same weighted mix of the
        // three, which gives grey.
        val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
        Canvas(bitmap).drawBitmap(toTransform, 0f, 0f, paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The transformation has no parameters, so it uses one fixed key, and equals matches any
        // instance.
        messageDigest.update("GrayscaleTransformation".toByteArray())
    }

    override fun equals(other: Any?) = other is GrayscaleTransformation

    override fun hashCode() = javaClass.name.hashCode()
}
