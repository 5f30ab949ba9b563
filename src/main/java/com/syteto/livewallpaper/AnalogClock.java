/*
 * Draws an analog clock as a View: a background image, a dial centered on a chosen point, and
 * hour, minute and second hand images rotated about that point. The bitmaps come from bundled
 * drawables on first use, or otherwise from Base64 strings kept in Settings. config reloads them
 * on every call. A caller passes position, size and a Date through config, then has the view
 * redrawn. onDraw only reads what config left in the fields, so config must run before any draw
 * that should show something.
 */
package com.syteto.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.syteto.Utils.Settings;
import com.syteto.Utils.comman;
import com.syteto.pipclock.R;

import java.util.Calendar;
import java.util.Date;

public class AnalogClock extends View
{
    Context mContext;
    Settings settings;
    public final int ASPECT_HEIGHT = 600;
    private int sizeScaled = -1;

    public AnalogClock(Context context)
    {
        super(context);
        mContext = context;
        cal = Calendar.getInstance();
        settings = Settings.getInstance(context);
        getAllBitmap();
    }

    /**
     * Fills the five source bitmaps from one of two places, chosen by Settings.getIsFirst. On
     * first use they are the bundled drawables, widened to the screen width by getResize.
     * Afterwards they are images decoded from Base64 strings held by Settings, used at their
     * stored size. Because config calls this each time, a design newly stored in Settings appears
     * at the next config without recreating the view.
     */
    private void getAllBitmap()
    {
        if (settings.getIsFirst())
        {
            background = BitmapFactory.decodeResource(getResources(), R.drawable.analog_bg);
            clockDial = BitmapFactory.decodeResource(getResources(), R.drawable.analog_dialpad);
            mHourHandBit = BitmapFactory.decodeResource(getResources(), R.drawable.analog_hours);
            mMinuteHandBit = BitmapFactory.decodeResource(getResources(), R.drawable.analog_minutes);
            mSecondHandBit = BitmapFactory.decodeResource(getResources(), R.drawable.analog_seconds);

            background = getResize(background);
            clockDial = getResize(clockDial);
            mHourHandBit = getResize(mHourHandBit);
            mMinuteHandBit = getResize(mMinuteHandBit);
            mSecondHandBit = getResize(mSecondHandBit);
        }
        else
        {
            background = comman.decodeBase64(settings.getCreatedPIPPhotoBlur());
            clockDial = comman.decodeBase64(settings.getCreatedDialPad());
            mHourHandBit = comman.decodeBase64(settings.getHours());
            mMinuteHandBit = comman.decodeBase64(settings.getMinutes());
            mSecondHandBit = comman.decodeBase64(settings.getSecond());
        }
    }

    /**
     * @param x             center x - coordinate of clock
     * @param y             center y - coordinate of clock
     * @param size          width of clock
     * @param date          date for the shown time
     * @param paint         nothing is drawn while this is null
     */
    public void config(float x,
                       float y,
                       int size,
                       Date date,
                       Paint paint,
                       int[] colors,
                       boolean displayHandSec
    )
    {
        this.x = x;
        this.y = y;
        this.paint = paint;
        this.colors = colors;
        this.displayHandSec = displayHandSec;

        // The shown time is fixed here. onDraw reads cal and never the current clock, so the hands
        // move only when config is called again with a new Date.
        cal.setTime(date);
        getAllBitmap();
        // This branch stretches the dial and every hand to a size×size square, ignoring their
        // aspect ratio. For size 500 that gives a 500×500 dial and radius 250.
        if (size != sizeScaled)
        {
            clockDialScaled = Bitmap.createScaledBitmap(clockDial, size, size, false);
            this.radius = size / 2;

            clockhour = Bitmap.createScaledBitmap(mHourHandBit, size, size, false);
            clockminit = Bitmap.createScaledBitmap(mMinuteHandBit, size, size, false);
            clocksecond = Bitmap.createScaledBitmap(mSecondHandBit, size, size, false);
        }
        else
        {
            clockDialScaled = clockDial;
            clockhour = mHourHandBit;
            clockminit = mMinuteHandBit;
            clocksecond = mSecondHandBit;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (paint != null)
        {
            // The background is drawn at the top-left corner at its own pixel size, with an
            // identity matrix and no Paint. On first use it therefore spans the screen width that
            // getResize gave it.
            canvas.drawBitmap(background, new Matrix(), null);

            Drawable dial = new BitmapDrawable(getResources(), clockDialScaled);
            int w = dial.getIntrinsicWidth(), h = dial.getIntrinsicHeight();
            // The box is centered on (x, y) using integer halves of the intrinsic size, so an odd
            // size loses a pixel. For example, w = 501 gives a 500-wide box.
            int left = (int) x - (w / 2), top = (int) y - (h / 2), right = (int) x + (w / 2), bottom = (int) y + (h / 2);
            dial.setBounds(left, top, right, bottom);
            dial.draw(canvas);

            // Each hand gets its own save/restore pair, so its rotation about (x, y) is undone
            // before the next hand is drawn. Without the pairs the rotations would add up.
            canvas.save();

            float mSeconds = cal.get(Calendar.SECOND);
            float mMinutes = cal.get(Calendar.MINUTE);
            // HOUR_OF_DAY runs 0 to 23, and angles past 360° wrap around. Hour 15 gives 15/12·360
            // = 450°, the same as 90°, so the hand points at three. Only whole hours count, so the
            // hour hand steps once per hour.
            float mHour = cal.get(Calendar.HOUR_OF_DAY);

            Drawable mHourHand, mMinuteHand, mSecondHand;
            mHourHand = new BitmapDrawable(getResources(), clockhour);
            mMinuteHand = new BitmapDrawable(getResources(), clockminit);
            mSecondHand = new BitmapDrawable(getResources(), clocksecond);

            // Set the hours hand
            canvas.rotate((mHour / 12.0f) * 360.0f, x, y);
            // Each hand bitmap is a square the size of the dial with the hand pointing at twelve.
            // Centering it on (x, y) and rotating the canvas puts the hand in place.
            w = mHourHand.getIntrinsicWidth();
            h = mHourHand.getIntrinsicHeight();
            mHourHand.setBounds((int) x - (w / 2), (int) y - (h / 2), (int) x + (w / 2), (int) y + (h / 2));
            mHourHand.draw(canvas);
            canvas.restore();

            // Set the minutes hand
            canvas.save();
            // Each minute is 6°, so 30 minutes gives 180° and the hand points straight down.
            canvas.rotate((mMinutes / 60.0f) * 360.0f, x, y);
            w = mMinuteHand.getIntrinsicWidth();
            h = mMinuteHand.getIntrinsicHeight();
            mMinuteHand.setBounds((int) x - (w / 2), (int) y - (h / 2), (int) x + (w / 2), (int) y + (h / 2));
            mMinuteHand.draw(canvas);
            canvas.restore();

            // Set the seconds hand
            canvas.save();
            // The second hand is always drawn here. Its angle is seconds times 6°, so 45 seconds
            // gives 270°.
            canvas.rotate((mSeconds / 60.0f) * 360.0f, x, y);
            w = mSecondHand.getIntrinsicWidth();
            h = mSecondHand.getIntrinsicHeight();
            mSecondHand.setBounds((int) x - (w / 2), (int) y - (h / 2), (int) x + (w / 2), (int) y + (h / 2));
            mSecondHand.draw(canvas);
            canvas.restore();
        }
    }


    private float x, y;
    private Paint paint;
    private int[] colors;
    private boolean displayHandSec;
    private Calendar cal;

    private int radius;

    private Bitmap background;
    /**
     * clockDialScaled and the three hand bitmaps after it are what onDraw uses. config rebuilds
     * them from the source bitmaps on the next line.
     */
    private Bitmap clockDial, clockDialScaled, clockhour, clockminit, clocksecond;
    private Bitmap mHourHandBit, mMinuteHandBit, mSecondHandBit;

    /**
     * Sizes come from a BitmapDrawable's intrinsic size, which is the bitmap size adjusted for
     * screen density, not its raw pixel count.
     */
    public Bitmap getResize(Bitmap bitmap)
    {
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        int screen_width = dm.widthPixels;
        int screen_height = dm.heightPixels;

        BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        // Scale to the full screen width, keeping the aspect ratio
        int finalWidth = screen_width;
        // On a 1080-pixel-wide screen, a 540×720 intrinsic size becomes 1080×1440. The
        // multiplication is done in int before the division, so any fraction of the height is
        // dropped.
        int finalHeigth = ( finalWidth * height) / (width);
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeigth, false);
    }
}
