package com.velvoria.beautiful_art.host;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the device's wallpaper service (a device is not rebuilt): Robolectric 4.18.1's own
 * shadow of WallpaperManager names a class of a later Android and cannot load on SDK 35. This one
 * keeps the bitmap set as wallpaper. robolectric.properties puts it in place.
 */
@Implements(WallpaperManager.class)
public class WallpaperHost {
    private static WallpaperManager instance;
    public static Bitmap wallpaper;

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        if (instance == null) {
            instance = Shadow.newInstanceOf(WallpaperManager.class);
        }
        return instance;
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    @Resetter
    public static void reset() {
        instance = null;
        wallpaper = null;
    }
}
