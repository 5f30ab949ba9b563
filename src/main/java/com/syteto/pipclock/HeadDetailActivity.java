/*
 * Shows a clock face over a blurred photo, using a background, a dial and three hand images
 * decoded from Base64 strings kept in Settings. onCreate binds the views and calls setImg. setImg
 * decodes the bitmaps and starts a once-per-second tick on the main-thread Handler. Each tick
 * redraws the hands onto a fresh bitmap the size of the dial and shows it in img_head. The static
 * active flag is true only while the screen is resumed.
 */
package com.syteto.pipclock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syteto.Utils.Settings;
import com.syteto.Utils.comman;

import java.util.Calendar;
import java.util.Date;

public class HeadDetailActivity extends Activity {

    /**
     * Set true in onResume and false in onPause and onDestroy, so other classes can check it
     * without holding the instance.
     */
    public static boolean active = false;
    /**
     * Holds the most recently created instance; it is set in onCreate and never cleared here.
     */
    public static Activity myHeadDetailActivity;
    ImageView img_head, img_back_blur, img_dialpad, img_close;
    Bitmap bg, dialpad, hours, minutes, seconds;
    RelativeLayout rl_photo;
    Calendar cal;
    Handler handler = new Handler();
    Settings settings;
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Drawing is skipped while dialpad is null, because drawHands sizes its canvas from
            // it.
            if (dialpad != null)
                drawHands();
            // The runnable reposts itself, so the tick repeats every second until onDestroy
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headviewdetail);
        myHeadDetailActivity = this;
        settings = Settings.getInstance(this);
        cal = Calendar.getInstance();

        img_back_blur = (ImageView) findViewById(R.id.img_back_blur);
        img_dialpad = (ImageView) findViewById(R.id.img_dialpad);
        img_head = (ImageView) findViewById(R.id.img_head);

        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
        // setImg needs the ImageViews found above, since it assigns bitmaps to them.
        setImg();

    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        handler.removeCallbacks(tickRunnable);
    }

    private void setImg() {
        bg = comman.decodeBase64(settings.getHeadCreatedPIPPhotoBlur());
        dialpad = comman.decodeBase64(settings.getHeadCreatedDialPad());
        hours = comman.decodeBase64(settings.getHeadHours());
        minutes = comman.decodeBase64(settings.getHeadMinutes());
        seconds = comman.decodeBase64(settings.getHeadSecond());

        img_back_blur.setImageBitmap(bg);
        img_dialpad.setImageBitmap(dialpad);
        // The first tick comes one second later, so img_head stays empty for that first second.
        handler.postDelayed(tickRunnable, 1000);
    }

    protected void drawHands() {
        // The shared Calendar is refreshed to the current time before its fields are read.
        cal.setTime(new Date());
        Bitmap bitcanvas = Bitmap.createBitmap(dialpad.getWidth(), dialpad.getHeight(), Bitmap.Config.ARGB_8888);
        // The centre of the dial is the pivot for every rotation and the point each hand is
        // centred on.
        int x = dialpad.getWidth() / 2;
        int y = dialpad.getHeight() / 2;
        Canvas canvas = new Canvas(bitcanvas);

        canvas.save();
        // The hour uses HOUR_OF_DAY (0 to 23) over 12. For example, 15 gives 450 degrees, which
        // points the same way as 90. Minutes do not move the hour hand.
        float mSeconds = cal.get(Calendar.SECOND), mMinutes = cal
                .get(Calendar.MINUTE), mHour = cal.get(Calendar.HOUR_OF_DAY);
        Drawable mHourHand = new BitmapDrawable(getResources(), hours);
        Drawable mMinuteHand = new BitmapDrawable(getResources(), minutes);
        Drawable mSecondHand = new BitmapDrawable(getResources(), seconds);

        // draw hour hand
        canvas.rotate(mHour / 12.0f * 360.0f, x, y);
        int w = mHourHand.getIntrinsicWidth();
        int h = mHourHand.getIntrinsicHeight();
        // Centres the hand image on x,y, so each hand bitmap must have its pivot at its own
        // centre. For example, a 40x200 hand on a 300x300 dial gets bounds 130,50,170,250.
        mHourHand.setBounds(x - (w / 2), y - (h / 2), w / 2 + x, h / 2 + y);
        mHourHand.draw(canvas);
        // restore undoes the rotation, so the next hand starts unrotated from its own save.
        canvas.restore();

        // draw minute hand
        canvas.save();
        // For example, minute 15 gives 90 degrees.
        canvas.rotate(mMinutes / 60.0f * 360.0f, x, y);
        w = mMinuteHand.getIntrinsicWidth();
        h = mMinuteHand.getIntrinsicHeight();
        mMinuteHand.setBounds(x - (w / 2), y - (h / 2), w / 2 + x, h / 2 + y);
        mMinuteHand.draw(canvas);
        canvas.restore();

        // draw second hand
        canvas.save();
        // For example, second 30 gives 180 degrees.
        canvas.rotate(mSeconds / 60.0f * 360.0f, x, y);
        w = mSecondHand.getIntrinsicWidth();
        h = mSecondHand.getIntrinsicHeight();
        mSecondHand.setBounds(x - (w / 2), y - (h / 2), w / 2 + x, h / 2 + y);
        mSecondHand.draw(canvas);
        canvas.restore();
        // Each tick swaps in a newly allocated bitmap.
        img_head.setImageBitmap(bitcanvas);
    }
}
