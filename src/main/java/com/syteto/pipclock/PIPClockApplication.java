/*
 * An Application subclass with two public bitmap fields, photo and bitmap_blur, both null until
 * something assigns them. onCreate only calls the superclass.
 */
package com.syteto.pipclock;

import android.annotation.TargetApi;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;

public class PIPClockApplication extends Application {
    public static final String TAG = PIPClockApplication.class
            .getSimpleName();
    public Bitmap photo = null;
    public Bitmap bitmap_blur = null;
    private static PIPClockApplication mInstance;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
    }
}
