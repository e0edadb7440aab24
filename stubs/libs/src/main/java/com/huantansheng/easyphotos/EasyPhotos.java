// Stand-in for EasyPhotos 2.x: opens the (stand-in) album from an activity or a fragment.
package com.huantansheng.easyphotos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    /** The camera flag and the engine are accepted and unused: the stand-in album shows nothing. */
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder();
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder();
    }
}
