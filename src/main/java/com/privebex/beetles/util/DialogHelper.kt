/*
 * Builds, without showing it, a MaterialDialog whose custom view is an image that Glide loads from
 * a URL.
 */
package com.privebex.beetles.util

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide

object DialogHelper {
    /**
     * A dialog that shows the image at imgUrl.
     */
    fun previewDialog(context: Context, imgUrl: String): MaterialDialog {
        // adjustViewBounds lets the view take the image's aspect ratio.
        val image = AppCompatImageView(context).apply { adjustViewBounds = true }
        Glide.with(context).load(imgUrl).into(image)
        return MaterialDialog.Builder(context).customView(image, false).build()
    }
}
