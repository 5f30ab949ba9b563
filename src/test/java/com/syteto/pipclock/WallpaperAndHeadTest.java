/*
 * Checks the live wallpaper engine and the floating head. The wallpaper test gives the engine a
 * FrameHolder that counts posted frames and keeps the last one. It compares pixels with the
 * default background and then with the chosen face, and checks that hiding the engine stops the
 * drawing. The head test goes through the overlay permission prompt and starts HeadService from
 * the intent the menu pick sends. It then opens and closes the detail screen from the head,
 * switches faces, and checks that the views are released on destroy.
 */
package com.syteto.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.syteto.livewallpaper.ClockWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAndHeadTest {

    @Test
    public void wallpaperDrawsTheDefaultClockThenTheChosenFaceEverySecond() {
        FrameHolder surface = new FrameHolder();
        WallpaperService.Engine engine = Robolectric.setupService(ClockWallpaperService.class).onCreateEngine();
        // The engine draws nothing until it becomes visible, and becoming visible must post
        // exactly one frame at once.
        engine.onCreate(surface);
        Calendar before = Calendar.getInstance();
        engine.onVisibilityChanged(true);
        assertEquals(1, surface.frames);
        // Pixel (2,2) near the corner lies on the background, so it tells the default analog_bg
        // apart from a face's bg.jpg.
        assertTrue(Faces.near(surface.frame.getPixel(2, 2), Faces.resource(R.drawable.analog_bg).getPixel(2, 2)));
        // 0.525 of the 400-pixel frame's half width is 105 pixels from the centre, where the
        // minute hand is sampled.
        Faces.assertMinuteHand(surface.frame, before, 0.525);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Faces.tick(1);
        // Choosing wallpaper on the first face sends the live wallpaper picker aimed at
        // ClockWallpaperService, and the running engine shows watch_1 from its next tick.
        Faces.pick(((RecyclerView) activity.findViewById(R.id.rv_sample_watch_1)).getChildAt(0), R.id.item_wallpaper);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, ClockWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        Faces.tick(1);
        // More than two frames after one second shows the redraws keep coming while the engine is
        // visible.
        assertTrue(surface.frames > 2);
        assertTrue(Faces.near(surface.frame.getPixel(2, 2), Faces.at(Faces.asset("watch/watch_1/bg.jpg"), 0, 0)));
        Faces.assertMinuteHand(surface.frame, before, 0.525);

        engine.onVisibilityChanged(false);
        // The frame count after hiding must hold for three seconds, so no redraw runs while the
        // engine is invisible.
        int frames = surface.frames;
        Faces.tick(3);
        assertEquals(frames, surface.frames);
    }

    @Test
    public void touchShowsAFloatingHeadThatOpensAndClosesTheDetailScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Faces.tick(1);
        RecyclerView list = activity.findViewById(R.id.rv_sample_watch_1);
        Faces.pick(list.getChildAt(0), R.id.item_touch);
        // Without overlay permission, the touch entry only sends the user to the settings screen
        // to grant it.
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        Faces.pick(list.getChildAt(0), R.id.item_touch);
        Intent start = shadowOf(activity).getNextStartedService();
        // The service is built from the exact intent the activity started, and startCommand
        // delivers it with start id 1.
        ServiceController<HeadService> controller = Robolectric.buildService(HeadService.class, start).create().startCommand(0, 1);
        HeadService service = controller.get();
        Faces.assertMaskedDial(Faces.shown(service.head), "watch/watch_1/");

        service.head.performClick();
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(HeadDetailActivity.class.getName(), open.getComponent().getClassName());
        // A service, not an activity, starts the detail screen, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        HeadDetailActivity detail = Robolectric.buildActivity(HeadDetailActivity.class, open).setup().get();
        Calendar before = Calendar.getInstance();
        Faces.tick(1);
        Faces.assertMaskedDial(Faces.shown(detail.img_dialpad), "watch/watch_1/");
        Faces.assertMinuteHand(Faces.shown(detail.img_head), before, 0.7);
        // A second tap on the head while the detail screen is open finishes it, so the head
        // toggles the screen.
        service.head.performClick();
        assertTrue(detail.isFinishing());

        Faces.pick(list.getChildAt(1), R.id.item_touch);
        // Picking touch on the second face sends a new start, and delivering it with start id 2
        // must switch the head to watch_2.
        controller.startCommand(0, 2);
        Faces.assertMaskedDial(Faces.shown(service.head), "watch/watch_2/");

        ActivityController<HeadDetailActivity> closed = Robolectric.buildActivity(HeadDetailActivity.class, open).setup();
        HeadDetailActivity again = closed.get();
        again.img_close.performClick();
        assertTrue(again.isFinishing());
        closed.pause().stop().destroy();
        // After destroy and two more seconds, the detail screen's hand image must be cleared.
        Faces.tick(2);
        assertNull(again.img_head.getDrawable());
        controller.destroy();
        // Destroying the service must take the head off the window.
        assertFalse(service.head.isAttachedToWindow());
    }

    /** The wallpaper's surface: each frame is drawn on a 400 by 400 bitmap. */
    static class FrameHolder implements SurfaceHolder {
        /**
         * Replaced by a fresh transparent bitmap on each lockCanvas, so it holds only the latest
         * frame drawn.
         */
        Bitmap frame;
        /**
         * Counts posts, one for each finished frame.
         */
        int frames;

        public Canvas lockCanvas() {
            frame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            return new Canvas(frame);
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }

        /**
         * Reports the same 400 by 400 size as the bitmaps that lockCanvas makes.
         */
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 400, 400);
        }

        /**
         * No real surface exists, and the callback and setting methods below do nothing.
         */
        public Surface getSurface() {
            return null;
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }
    }
}
