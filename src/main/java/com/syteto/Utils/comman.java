package com.syteto.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.syteto.pipclock.R;
import com.syteto.pipclock.WatchModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shared helpers for the clock screens: asset loading, sizing, saving, Base64 storage of layers,
 * the blur of the photo and the store and permission checks.
 */
public class comman {

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Log.e("comman", "asset " + path, e);
            return null;
        }
    }

    /**
     * Fits a layer to one cell of the two-column grids, half the screen width, or to the whole
     * width when isCompleteScreenSize is true. The aspect ratio is kept. A layer that failed to
     * decode stays null.
     */
    public static Bitmap getResizeBitmap(Bitmap bitmap, Activity activity, Context context, boolean isCompleteScreenSize) {
        if (bitmap == null) {
            return null;
        }
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int width = isCompleteScreenSize ? size.x : size.x / 2;
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Keeps one WatchModel per list position, so share and drawHands read the row's own entry. The
     * entry that the recycled row showed before is emptied, so the ticker stops drawing into it.
     */
    public static void setWatch(ArrayList<WatchModel> list_watch, int position, WatchModel watch) {
        for (int i = 0; i < list_watch.size(); i++) {
            if (list_watch.get(i).imgHand == watch.imgHand) {
                list_watch.set(i, new WatchModel());
            }
        }
        while (list_watch.size() <= position) {
            list_watch.add(new WatchModel());
        }
        list_watch.set(position, watch);
    }

    /**
     * Writes the bitmap as a JPEG under <external storage>/<app_name>/, in its share folder when
     * isShare is true, and returns the file's path.
     */
    public static String saveBitmap(Bitmap bitmap, boolean isShare, Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + (isShare ? "/share" : ""));
        dir.mkdirs();
        File file = new File(dir, "clock_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("comman", "save " + file, e);
        }
        return file.getAbsolutePath();
    }

    /** PNG keeps the layers' transparency. */
    public static String encodeTobase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** An empty string, as Settings returns before anything is stored, gives null. */
    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Blurs a copy of the bitmap, first scaled by scale, with three passes of a box blur of the
     * given radius each way, which comes close to a Gaussian blur.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        int w = Math.round(sentBitmap.getWidth() * scale), h = Math.round(sentBitmap.getHeight() * scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pix, h, w, radius, w, 1);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each line of src over a window of 2 * radius + 1 pixels, edges repeated, into dst.
     * step is the distance between two pixels of a line, next the distance between two lines.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int radius, int step, int next) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * next;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int out = src[start + Math.max(i - radius, 0) * step];
                int in = src[start + Math.min(i + radius + 1, length - 1) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /** True when the app was installed from the store, which is when ads are shown. */
    public static boolean isStoreVersion(Context context) {
        try {
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** True when at least one permission was asked and every one was granted. */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
