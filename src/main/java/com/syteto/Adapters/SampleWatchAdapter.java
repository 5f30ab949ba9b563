/*
 * Shows a scrolling list of sample analogue watches built from asset images and keeps their hands
 * moving. For each row, onBindViewHolder decodes the sample's layers, shows the background and the
 * masked frame, and passes a WatchModel to comman.setWatch with list_watch and the position. The
 * Runnable r then redraws the hands of every stored model once per second through drawHands. A
 * row's popup menu can share the sample image. It can also decode the layers again at
 * screen-relative sizes, compose the dial with createDialpad and store everything as base64 in
 * Settings before MainActivity.callServices runs or the live wallpaper picker opens.
 */
package com.syteto.Adapters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteto.Utils.Constant;
import com.syteto.Utils.Settings;
import com.syteto.Utils.comman;
import com.syteto.livewallpaper.ClockWallpaperService;
import com.syteto.pipclock.MainActivity;
import com.syteto.pipclock.MaskImageView;
import com.syteto.pipclock.R;
import com.syteto.pipclock.WatchModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class SampleWatchAdapter extends RecyclerView.Adapter<SampleWatchAdapter.ViewHolder> {

    Context mContext;
    Random rand = new Random();
    /**
     * Filled by getScreenSize at the start of each resize, so they hold the last measured display
     * size.
     */
    int screen_width, screen_height;
    /**
     * Outputs of the latest getResize call, overwritten on every call and read nowhere else here.
     */
    int finalHeigth;
    int finalWidth;
    public static final int ASPECT_HEIGHT = 600;
    /**
     * Maps each adapter position to an index into Constant.sample_watch and
     * Constant.sample_watch_name; its length is the item count.
     */
    int[] list_pos;
    /**
     * Shared by drawHands, which resets it to the current time on each tick.
     */
    private Calendar cal;
    /**
     * Watch models indexed by adapter position, filled through comman.setWatch on bind and read by
     * the ticker, drawHands and the share action.
     */
    ArrayList<WatchModel> list_watch;
    Settings settings;

    public SampleWatchAdapter(Context mContext, int[] list_pos) {
        this.mContext = mContext;
        this.list_pos = list_pos;
        cal = Calendar.getInstance();
        list_watch = new ArrayList<>();
        settings = Settings.getInstance(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaced with the parent's context because later code casts it to Activity for the
        // screen size and to MainActivity for the touch action, so the list must sit in such an
        // activity.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_watch, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        WatchModel watch = new WatchModel();
        String assetPath;
        Bitmap bitmap;

        {
            // Each block builds the asset path as the sample's folder prefix plus a layer suffix,
            // then decodes and resizes it through comman; all eight layers are decoded again on
            // every bind, on the binding thread.
            assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_BG;
            bitmap = comman.getBitmapFromAsset(mContext, assetPath);
            bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
            // Only the background goes straight into a view; the other layers are kept in the
            // model.
            holder.img_back_blur.setImageBitmap(bitmap);
        }

        {
            assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_SAMPLE;
            bitmap = comman.getBitmapFromAsset(mContext, assetPath);
            bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
            // The sample image is used only by the share action.
            watch.sample = bitmap;
        }

        {
            assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_DIALPAD;
            bitmap = comman.getBitmapFromAsset(mContext, assetPath);
            bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
            watch.dialpad = bitmap;
        }

        {
            assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_HOURS;
            bitmap = comman.getBitmapFromAsset(mContext, assetPath);
            bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
            watch.hours = bitmap;
        }

        {
            assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MINUTES;
            bitmap = comman.getBitmapFromAsset(mContext, assetPath);
            bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
            watch.minutes = bitmap;
        }

        {
            assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_SECOND;
            bitmap = comman.getBitmapFromAsset(mContext, assetPath);
            bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
            watch.seconds = bitmap;
        }


        {
            assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_PHOTO;
            bitmap = comman.getBitmapFromAsset(mContext, assetPath);
            bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
            watch.photo = bitmap;
        }

        {
            assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MASK;
            bitmap = comman.getBitmapFromAsset(mContext, assetPath);
            bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
            watch.mask = bitmap;
        }

        // The frame view combines photo, mask and dialpad itself, while the hands are drawn
        // separately into img_hands, whose reference the model keeps so the ticker can update it.
        holder.img_frame.setMaskWithImageAndFrame(watch.photo, watch.mask, watch.dialpad);
        holder.img_frame.setTransformation(false);
        watch.imgHand = holder.img_hands;

        holder.txt_word.setText(Constant.sample_watch_name[list_pos[position]]);

        // The position travels in the tag and is parsed back in the click, so the menu acts on the
        // row this holder was last bound to.
        holder.img_watch_menu.setTag(position);

        holder.img_watch_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = Integer.parseInt(v.getTag().toString());
                PopupMenu popupMenu = new PopupMenu(mContext.getApplicationContext(), v);

                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.popup_menu_system_clock, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_share:
                                // Saves the stored sample through comman.saveBitmap and shares the
                                // returned path as a file Uri, with a chooser so the user picks
                                // the target app.
                                Bitmap bit_sample = list_watch.get(pos).sample;
                                String filePath = comman.saveBitmap(bit_sample, true, mContext);
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by :" + mContext.getResources().getString(R.string.app_name));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                                shareIntent.setType("image/jpeg");
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(Intent.createChooser(shareIntent, "send"));
                                break;
                            case R.id.item_touch:
                                // The head keys are written first so the new images are already in
                                // Settings when callServices runs.
                                setAllBitmapToPref4Head(pos);
                                ((MainActivity)mContext).callServices();
                                break;
                            case R.id.item_wallpaper:
                                setAllBitmapToPref(pos);
                                // Opens the system live wallpaper picker on ClockWallpaperService
                                // after the images it uses have been stored.
                                Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(mContext, ClockWallpaperService.class));
                                mContext.startActivity(intent);
                                break;

                        }
                        // Returning false reports the item as not consumed; the chosen action has
                        // already run by then.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        comman.setWatch(list_watch, position, watch);
        // Removing pending posts of r before posting keeps a single tick chain; without it each
        // bind would start another self-reposting chain and the hands would redraw several times a
        // second.
        handler.removeCallbacks(r);
        handler.postDelayed(r, 1000);
    }


    /**
     * Decodes the sample's layers again at sizes relative to the screen instead of the row,
     * composes the dial and stores dial, background and the three hands as base64 in Settings,
     * then clears the first-run flag.
     */
    private void setAllBitmapToPref(int position) {
        Bitmap bitmap_blur, bitmap, hours, minutes, seconds, dialpad, photo, mask;
        String assetPath;
        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_BG;
        bitmap_blur = comman.getBitmapFromAsset(mContext, assetPath);
        // With false, the background is stretched to exactly the screen size, ignoring its aspect
        // ratio.
        bitmap_blur = getResizedBitmap(bitmap_blur, false);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_DIALPAD;
        dialpad = comman.getBitmapFromAsset(mContext, assetPath);
        dialpad = getResize(dialpad);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_HOURS;
        hours = comman.getBitmapFromAsset(mContext, assetPath);
        hours = getResize(hours);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MINUTES;
        minutes = comman.getBitmapFromAsset(mContext, assetPath);
        minutes = getResize(minutes);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_SECOND;
        seconds = comman.getBitmapFromAsset(mContext, assetPath);
        seconds = getResize(seconds);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_PHOTO;
        photo = comman.getBitmapFromAsset(mContext, assetPath);
        photo = getResize(photo);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MASK;
        mask = comman.getBitmapFromAsset(mContext, assetPath);
        mask = getResize(mask);


        bitmap = createDialpad(dialpad, photo, mask);

        settings.setCreatedDialPad(comman.encodeTobase64(bitmap));
        settings.setCreatedPIPPhotoBlur(comman.encodeTobase64(bitmap_blur));
        settings.setHours(comman.encodeTobase64(hours));
        settings.setMinutes(comman.encodeTobase64(minutes));
        settings.setSecond(comman.encodeTobase64(seconds));
        settings.setIsFirst(false);
    }

    /**
     * Same steps as setAllBitmapToPref, but it writes the head keys and leaves the first-run flag
     * as it is.
     */
    private void setAllBitmapToPref4Head(int position) {
        Bitmap bitmap_blur, bitmap, hours, minutes, seconds, dialpad, photo, mask;
        String assetPath;

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_DIALPAD;
        dialpad = comman.getBitmapFromAsset(mContext, assetPath);
        dialpad = getResize(dialpad);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_BG;
        bitmap_blur = comman.getBitmapFromAsset(mContext, assetPath);
        bitmap_blur = getResize(bitmap_blur);
        // Cuts the background to the dialpad's size from its top-left corner; the scaled
        // background must be at least that large in both directions, or createBitmap throws
        // IllegalArgumentException.
        bitmap_blur = Bitmap.createBitmap(bitmap_blur, 0, 0, dialpad.getWidth(), dialpad.getHeight());

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_HOURS;
        hours = comman.getBitmapFromAsset(mContext, assetPath);
        hours = getResize(hours);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MINUTES;
        minutes = comman.getBitmapFromAsset(mContext, assetPath);
        minutes = getResize(minutes);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_SECOND;
        seconds = comman.getBitmapFromAsset(mContext, assetPath);
        seconds = getResize(seconds);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_PHOTO;
        photo = comman.getBitmapFromAsset(mContext, assetPath);
        photo = getResize(photo);

        assetPath = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MASK;
        mask = comman.getBitmapFromAsset(mContext, assetPath);
        mask = getResize(mask);


        bitmap = createDialpad(dialpad, photo, mask);

        settings.setHeadCreatedDialPad(comman.encodeTobase64(bitmap));
        settings.setHeadCreatedPIPPhotoBlur(comman.encodeTobase64(bitmap_blur));
        settings.setHeadHours(comman.encodeTobase64(hours));
        settings.setHeadMinutes(comman.encodeTobase64(minutes));
        settings.setHeadSecond(comman.encodeTobase64(seconds));
    }

    /**
     * Composes a dial the size of the mask. The photo is drawn first, then the mask with DST_IN,
     * which keeps photo pixels only where the mask is opaque and scales their alpha by the mask's.
     * The dialpad is then drawn on top with the default source-over mode. All three are drawn at
     * the origin, so they are meant to share one size.
     */
    private Bitmap createDialpad(Bitmap dialpad, Bitmap photo, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mCanvas.drawBitmap(photo, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);

        mCanvas.drawBitmap(dialpad, 0, 0, null);

        return result;
    }

    /**
     * Fits bm to the screen: with false it stretches to the exact screen size; with true it scales
     * to screen width keeping the ratio, and if that is taller than the screen it scales to screen
     * height instead and centres the result on a transparent screen-sized bitmap. For a 1080x1920
     * screen and a 1000x2000 bitmap, width scaling gives 2160 high, so height scaling gives
     * 960x1920, drawn 60 pixels from the left.
     */
    public Bitmap getResizedBitmap(Bitmap bm, boolean isCompleteScreenSize) {
        getScreenSize();
        Bitmap resizedBitmap;
        if (isCompleteScreenSize) {
            float scale = (float) screen_width / (float) (bm.getWidth());
            int scalHeight = (int) (scale * bm.getHeight());
            resizedBitmap = Bitmap.createScaledBitmap(bm, screen_width, scalHeight, false);

            //getscreenHeight
            if (screen_height < resizedBitmap.getHeight()) {
                float scale1 = (float) screen_height / (float) (bm.getHeight());
                int scalWeight = (int) (scale1 * bm.getWidth());
                resizedBitmap = Bitmap.createScaledBitmap(bm, scalWeight, screen_height, false);
                int diff = screen_width - resizedBitmap.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(screen_width, screen_height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                c.drawBitmap(resizedBitmap, diff / 2, 0, null);
                c.save();
                return bitmap;
            }

        } else {
            resizedBitmap = Bitmap.createScaledBitmap(bm, screen_width, screen_height, false);
        }

        return resizedBitmap;
    }

    /**
     * Gives a layer the same share of the screen width that its width has of 600, keeping its
     * ratio: on a 1080-pixel-wide screen a 300x400 layer becomes 540x720. Sizes come from the
     * drawable's intrinsic dimensions and integer division truncates, so a layer small enough to
     * reach zero width or height makes createScaledBitmap throw.
     */
    public Bitmap getResize(Bitmap bitmap) {
        getScreenSize();
        BitmapDrawable d = new BitmapDrawable(mContext.getResources(), bitmap);

        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        //scale relative to a 600px reference width, keeping the aspect ratio
        finalWidth = ((screen_width * width) / ASPECT_HEIGHT);
        finalHeigth = ((finalWidth * height) / width);

        bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeigth, false);

        return bitmap;
    }

    /**
     * Reads the display size through the activity's window manager, so the values follow the
     * current orientation; mContext must be an Activity here.
     */
    private void getScreenSize() {
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One row per entry of list_pos, so an empty array shows an empty list.
        return list_pos.length;
    }

    /**
     * Looks each row view up once so binding only sets content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_back_blur, img_hands;
        MaskImageView img_frame;
        ImageView img_watch_menu;
        TextView txt_word;
        RelativeLayout rl_main;
        LinearLayout ll_sample;

        public ViewHolder(View itemView) {
            super(itemView);
            img_back_blur = (ImageView) itemView.findViewById(R.id.img_back_blur);
            img_hands = (ImageView) itemView.findViewById(R.id.img_hands);
            img_frame = (MaskImageView) itemView.findViewById(R.id.img_frame);
            img_watch_menu = (ImageView) itemView.findViewById(R.id.img_watch_menu);
            txt_word = (TextView) itemView.findViewById(R.id.txt_word);
        }
    }

    /**
     * Renders the three hands of list_watch entry pos at the current time onto a transparent
     * bitmap the size of that entry's dialpad and shows it in the entry's stored ImageView; the
     * dialpad itself is not drawn here.
     */
    protected void drawHands(int pos) {

        Bitmap dialpad, hours, minutes, seconds;
        dialpad = list_watch.get(pos).dialpad;
        hours = list_watch.get(pos).hours;
        minutes = list_watch.get(pos).minutes;
        seconds = list_watch.get(pos).seconds;

        cal.setTime(new Date());
        Bitmap bitcanvas = Bitmap.createBitmap(dialpad.getWidth(), dialpad.getHeight(), Bitmap.Config.ARGB_8888);


        // The dial centre is the common pivot for all three hands.
        int x = dialpad.getWidth() / 2;
        int y = dialpad.getHeight() / 2;

        Canvas canvas = new Canvas(bitcanvas);

        // Each hand's rotation is wrapped in save and restore so the next hand starts from an
        // unrotated canvas.
        canvas.save();

        float mSeconds = cal.get(Calendar.SECOND);
        float mMinutes = cal.get(Calendar.MINUTE);
        float mHour = cal.get(Calendar.HOUR_OF_DAY);
        Drawable mHourHand = new BitmapDrawable(mContext.getResources(), hours);
        Drawable mMinuteHand = new BitmapDrawable(mContext.getResources(), minutes);
        Drawable mSecondHand = new BitmapDrawable(mContext.getResources(), seconds);
        // The hour angle uses HOUR_OF_DAY over 12 with no minute part: at 15:45 it is 450 degrees,
        // the same as 90, so the hand points straight at three until the hour changes. At angle
        // zero the images are drawn unrotated, so each hand image must point at twelve with its
        // pivot at its centre.
        canvas.rotate(mHour / 12.0f * 360.0f, x, y);
        int w = mHourHand.getIntrinsicWidth();
        int h = mHourHand.getIntrinsicHeight();
        // Centres the hand on the dial centre at its intrinsic size, so the rotation turns it
        // about its own middle.
        mHourHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mHourHand.draw(canvas);

        canvas.restore();
        canvas.save();

        // For 30 minutes this gives 180 degrees; seconds use the same formula, so the second hand
        // jumps once per tick.
        canvas.rotate(mMinutes / 60.0f * 360.0f, x, y);
        w = mMinuteHand.getIntrinsicWidth();
        h = mMinuteHand.getIntrinsicHeight();
        mMinuteHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mMinuteHand.draw(canvas);

        canvas.restore();
        canvas.save();

        canvas.rotate(mSeconds / 60.0f * 360.0f, x, y);
        w = mSecondHand.getIntrinsicWidth();
        h = mSecondHand.getIntrinsicHeight();
        mSecondHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mSecondHand.draw(canvas);
        canvas.restore();

        list_watch.get(pos).imgHand.setImageBitmap(bitcanvas);


    }

    /**
     * Created with the Looper of the thread that builds the adapter, so r runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Redraws the hands of every bound watch once per second and then reschedules itself, so the
     * chain runs until its callbacks are removed, as onDetachedFromRecyclerView does.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {

            for (int i = 0; i < list_watch.size(); i++) {

                // Entries without a dialpad are skipped because drawHands sizes its canvas from
                // it.
                if (list_watch.get(i).dialpad != null) {
                    drawHands(i);
                }
            }

            handler.postDelayed(this, 1000);
        }
    };

    /** Detaching the adapter from its list, as its screen closes, stops the redraw. */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        handler.removeCallbacks(r);
    }
}
