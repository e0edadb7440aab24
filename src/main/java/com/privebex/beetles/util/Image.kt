/*
 * Shrinks a photo for upload on the io scheduler. A bounds-only decode reads the size, then a
 * power-of-two sample is chosen. The reduced bitmap is saved as JPEG at quality 80 and returned as
 * a new Photo. Any exception inside the callable reaches subscribers as onError.
 */
package com.privebex.beetles.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.privebex.beetles.tool.Files
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object Image {
    private const val MAX_SIDE = 1280

    /**
     * A JPEG copy of the photo, its longer side at most MAX_SIDE pixels, ready to upload.
     */
    fun compress(photo: Photo): Observable<Photo> = Observable.fromCallable {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(photo.path, bounds)
        var sample = 1
        // Doubles the sample until the longer side fits: for 4000x3000 it goes 1, 2, 4, since
        // 4000/4 = 1000 is the first result at or under 1280.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(photo.path, BitmapFactory.Options().apply { inSampleSize = sample })
        val file = Files.f.getFile("compress", "${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        Photo(file.name, file.absolutePath, System.currentTimeMillis(), bitmap.width, bitmap.height, file.length(), 0L, "image/jpeg")
    }.subscribeOn(Schedulers.io())
}
