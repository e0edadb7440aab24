/*
 * Adapts Glide to the EasyPhotos ImageEngine, so the photo picker loads its images through Glide.
 * A single shared instance is handed out by getInstance.
 */
package com.privebex.beetles.tool

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * Loads the photo album's images with Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        private val sInstance = GlideEngine()

        /**
         * JvmStatic lets Java callers write GlideEngine.getInstance().
         */
        @JvmStatic
        fun getInstance(): GlideEngine = sInstance
    }

    override fun loadPhoto(context: Context, photoPath: String, imageView: ImageView) {
        Glide.with(context).load(photoPath).into(imageView)
    }

    /**
     * asBitmap decodes only the first frame, so the GIF shows as a still image.
     */
    override fun loadGifAsBitmap(context: Context, gifPath: String, imageView: ImageView) {
        Glide.with(context).asBitmap().load(gifPath).into(imageView)
    }

    /**
     * asGif keeps the animation playing in the view.
     */
    override fun loadGif(context: Context, gifPath: String, imageView: ImageView) {
        Glide.with(context).asGif().load(gifPath).into(imageView)
    }

    /**
     * submit(...).get() blocks the calling thread until the bitmap is loaded at width by height,
     * and Glide refuses this call on the main thread.
     */
    override fun getCacheBitmap(context: Context, path: String, width: Int, height: Int): Bitmap =
            Glide.with(context).asBitmap().load(path).submit(width, height).get()
}
