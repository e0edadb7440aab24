// Stand-in for EasyPhotos 2.x: the album request made by EasyPhotos.createAlbum. Instead of an
// album screen, start() picks the image file named by the system property "easyphotos.file".
package com.huantansheng.easyphotos;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class AlbumBuilder {

    AlbumBuilder() {
    }

    /**
     * Hands the file of "easyphotos.file" to callback.onResult on the main thread, as the one
     * picked photo; when the property is unset nothing is picked and the callback is not called.
     */
    public void start(SelectCallback callback) {
        String path = System.getProperty("easyphotos.file");
        if (path == null) return;
        File file = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        String type = bounds.outMimeType != null ? bounds.outMimeType : URLConnection.guessContentTypeFromName(path);
        Photo photo = new Photo(file.getName(), path, file.lastModified(), bounds.outWidth, bounds.outHeight, file.length(), 0, type);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(photos, paths, false));
    }
}
