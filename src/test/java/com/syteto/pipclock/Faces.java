package com.syteto.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.syteto.Utils.comman;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Calendar;

/** What the tests share: ticking the clock, picking from a face's menu and reading pixels. */
final class Faces {

    static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Asserts the view shows the same image after two more seconds: nothing redraws it. */
    static void assertStill(ImageView view) {
        Object shown = view.getDrawable();
        tick(2);
        assertSame(shown, view.getDrawable());
    }

    /** Opens the menu of a list item, as a tap on its menu button does, and picks one entry. */
    static void pick(View item, int menuItemId) {
        item.findViewById(R.id.img_watch_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItemId));
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The colour at an angle, clockwise from twelve, and a share of the half width from the centre. */
    static int at(Bitmap bitmap, double degrees, double share) {
        double r = share * bitmap.getWidth() / 2, a = Math.toRadians(degrees);
        return bitmap.getPixel((int) Math.round(bitmap.getWidth() / 2.0 + r * Math.sin(a)),
                (int) Math.round(bitmap.getHeight() / 2.0 - r * Math.cos(a)));
    }

    static boolean near(int actual, int expected) {
        return Math.abs(Color.alpha(actual) - Color.alpha(expected)) < 30 && Math.abs(Color.red(actual) - Color.red(expected)) < 30
                && Math.abs(Color.green(actual) - Color.green(expected)) < 30 && Math.abs(Color.blue(actual) - Color.blue(expected)) < 30;
    }

    /** A face's layer from the assets, e.g. "watch/watch_1/photo.jpg". */
    static Bitmap asset(String path) {
        return comman.getBitmapFromAsset(RuntimeEnvironment.getApplication(), path);
    }

    /** Asserts the photo fills the dial's window, the frame's ring shows and the corners are cut. */
    static void assertMaskedDial(Bitmap dial, String face) {
        assertTrue(near(at(dial, 0, 0), at(asset(face + "photo.jpg"), 0, 0)));
        assertTrue(near(at(dial, 45, 0.867), at(asset(face + "dialpad.png"), 45, 0.867)));
        assertEquals(0, Color.alpha(dial.getPixel(1, 1)));
    }

    /** Asserts a hand is drawn where the minute points, now or a moment ago, at a share of the half width. */
    static void assertMinuteHand(Bitmap hands, Calendar before, double share) {
        int now = Calendar.getInstance().get(Calendar.MINUTE);
        assertTrue(Color.alpha(at(hands, before.get(Calendar.MINUTE) * 6, share)) > 0 || Color.alpha(at(hands, now * 6, share)) > 0);
    }

    static Bitmap resource(int id) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
    }

    /** The JPEG that the share chooser started by the activity offers. */
    static File sharedJpeg(Activity activity) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        return file;
    }
}
