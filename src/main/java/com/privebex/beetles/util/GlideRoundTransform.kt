/*
 * A Glide transformation that centre-crops to the requested size first and then rounds, so the
 * corners sit on the final bitmap.
 */
package com.privebex.beetles.util

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Centre-crops the image and rounds its corners by radius pixels.
 */
class GlideRoundTransform(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
            TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The radius is part of the cache key, so radius 8 keys as GlideRoundTransform8 and never
        // reuses a radius 4 result.
        messageDigest.update("GlideRoundTransform$radius".toByteArray())
    }

    /**
     * Two instances with the same radius count as the same transformation for Glide's caching.
     */
    override fun equals(other: Any?) = other is GlideRoundTransform && other.radius == radius

    override fun hashCode() = javaClass.name.hashCode() + radius
}
