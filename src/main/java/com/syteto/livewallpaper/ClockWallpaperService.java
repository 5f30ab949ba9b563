/*
 * The live wallpaper: its engine draws AnalogClock on the wallpaper's surface once a second
 * while the wallpaper is visible.
 */
package com.syteto.livewallpaper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Date;

/**
 * Each call to onCreateEngine builds a separate ClockEngine with its own handler, clock and paint,
 * so a preview and the set wallpaper tick independently.
 */
public class ClockWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    class ClockEngine extends Engine {
        /**
         * The Handler binds to the looper of the thread that creates the engine, so drawFrame
         * always runs there.
         */
        final Handler handler = new Handler();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        AnalogClock clock;
        SurfaceHolder holder;
        /**
         * Gates the rescheduling in drawFrame; clearing it on surface destruction ends the
         * once-a-second loop.
         */
        boolean visible;
        final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
            clock = new AnalogClock(ClockWallpaperService.this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunner);
        }

        void drawFrame() {
            // lockCanvas can return null when there is no surface; the frame is then skipped, but
            // the next tick is still scheduled while visible.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                // Three quarters of the shorter side, so the face fits either orientation; a 1080
                // by 1920 canvas gives 810.
                int size = Math.min(canvas.getWidth(), canvas.getHeight()) * 3 / 4;
                clock.config(canvas.getWidth() / 2f, canvas.getHeight() / 2f, size, new Date(), paint, null, true);
                clock.draw(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
            // Removing before posting keeps at most one pending tick, so a call from
            // onVisibilityChanged while a tick waits cannot double the rate.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 1000);
            }
        }
    }
}
