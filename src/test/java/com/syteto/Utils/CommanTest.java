/*
 * Robolectric unit tests of the comman helpers: the PNG and Base64 round trip with its empty-input
 * case, the box blur on a two-tone image, the permission-result check and the half-width resize.
 * Each test builds its bitmaps in memory, so no assets or storage are needed.
 */
package com.syteto.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommanTest {

    @Test
    public void base64KeepsTransparencyAndEmptyGivesNull() {
        // A new ARGB_8888 bitmap starts fully transparent, so pixel (2, 2) checks that the PNG
        // round trip keeps alpha, which JPEG would drop.
        Bitmap layer = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        layer.setPixel(1, 1, Color.RED);
        Bitmap back = comman.decodeBase64(comman.encodeTobase64(layer));
        assertEquals(Color.RED, back.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, back.getPixel(2, 2));
        assertNull(comman.decodeBase64(""));
    }

    @Test
    public void fastblurBlendsAnEdgeAndKeepsFlatAreas() {
        Bitmap photo = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        for (int x = 50; x < 100; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, Color.WHITE);
            }
        }
        // Scale 1 keeps 100 by 20 pixels and radius 5 gives an 11-pixel window; the columns are
        // uniform, so the vertical passes change nothing.
        Bitmap blur = comman.fastblur(photo, 1, 5);
        assertEquals(100, blur.getWidth());
        // Three passes spread each edge by at most 15 pixels, so x = 5 and x = 95 stay pure black
        // and white.
        assertEquals(Color.BLACK, blur.getPixel(5, 10));
        assertEquals(Color.WHITE, blur.getPixel(95, 10));
        // After the first pass, x = 50 averages columns 45 to 55, six white and five black, 255 *
        // 6 / 11 = 139; the range leaves room for the later passes.
        int edge = Color.red(blur.getPixel(50, 10));
        assertTrue(edge > 60 && edge < 200);
        assertTrue(Color.red(blur.getPixel(47, 10)) < edge && edge < Color.red(blur.getPixel(53, 10)));
        // The blur works on a scaled copy, so the source keeps its hard edge.
        assertEquals(Color.WHITE, photo.getPixel(50, 10));
    }

    @Test
    public void verifyPermissionsNeedsEveryOneGranted() {
        assertFalse(comman.verifyPermissions(new int[0]));
        assertFalse(comman.verifyPermissions(new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED }));
        assertTrue(comman.verifyPermissions(new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED }));
    }

    @Test
    public void resizeFitsHalfTheScreenWidthKeepingTheShape() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Integer halving; a 300 by 450 layer must keep its 2:3 shape, so the height is half * 450
        // / 300, which equals half * 3 / 2.
        int half = activity.getResources().getDisplayMetrics().widthPixels / 2;
        Bitmap fitted = comman.getResizeBitmap(Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888), activity, activity, false);
        assertEquals(half, fitted.getWidth());
        assertEquals(half * 3 / 2, fitted.getHeight());
    }
}
