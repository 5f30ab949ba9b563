/*
 * The floating clock head: a small view of the face stored under Settings' head keys, shown over
 * other apps. A tap opens HeadDetailActivity, or closes it when it is showing.
 */
package com.syteto.pipclock;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syteto.Utils.Settings;
import com.syteto.Utils.comman;

public class HeadService extends Service {

    /**
     * Both stay null until the first start; a non-null head marks the view as added to the window
     * manager, which onDestroy relies on before removing it.
     */
    WindowManager windowManager;
    ImageView head;

    /**
     * Starts the head, or on Android 6 and later without the overlay permission, opens the system
     * screen that grants it.
     */
    public static void start(Activity activity) {
        // Below API 23 the service starts without a check. On the permission screen nothing
        // restarts the head afterwards; start must be called again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(activity)) {
            activity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        } else {
            activity.startService(new Intent(activity, HeadService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts reuse the added view and only refresh its two images below.
        if (head == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            head = new ImageView(this);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HeadDetailActivity.active) {
                        HeadDetailActivity.myHeadDetailActivity.finish();
                    } else {
                        // NEW_TASK is needed because the activity is started from a Service
                        // context, not from an Activity.
                        startActivity(new Intent(HeadService.this, HeadDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });
            // A square a quarter of the screen width, for example 270 pixels on a 1080-pixel-wide
            // display.
            int size = getResources().getDisplayMetrics().widthPixels / 4;
            // TYPE_APPLICATION_OVERLAY is the only overlay type allowed from Android 8; older
            // versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the app underneath,
            // and TRANSLUCENT lets the face's transparent pixels show through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With x and y left at zero, the head sits in the top-left corner.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(head, params);
        }
        // Each start shows the face stored last.
        Settings settings = Settings.getInstance(this);
        // Before any head face is stored the keys decode to null.
        head.setBackground(new BitmapDrawable(getResources(), comman.decodeBase64(settings.getHeadCreatedPIPPhotoBlur())));
        head.setImageBitmap(comman.decodeBase64(settings.getHeadCreatedDialPad()));
        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // does not read the intent, so a null one on restart is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (head != null) {
            windowManager.removeView(head);
        }
    }
}
