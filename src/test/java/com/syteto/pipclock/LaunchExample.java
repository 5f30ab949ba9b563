/*
 * Builds the launcher activity through its full setup and advances the main looper two seconds so
 * the timed clock updates run. It then draws the decor view onto an ARGB bitmap and writes it as a
 * lossless PNG under target, printing the absolute path. It makes no assertions.
 */
package com.syteto.pipclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app's launcher under Robolectric, lets the hands tick and saves its window. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Faces.tick(2);
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size after setup, so the capture covers the
        // whole window.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/launch.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
