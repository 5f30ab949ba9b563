/*
 * Lists sample watch faces in a RecyclerView. Each row is chosen by an entry of list_pos, which
 * indexes both Constant.sample_watch and Constant.sample_watch_name. Binding loads a preview asset
 * and a name. Each row's menu does one of three things: it builds the face layers for the live
 * wallpaper, it builds a second "Head" set of the same layers and asks ThemeActivity to start its
 * services, or it saves and shares the preview. Building a face loads the background, dialpad,
 * hand, photo and mask assets, scales them to the screen through getScreenSize, merges photo, mask
 * and dialpad into one bitmap, and stores the results in Settings as strings from
 * comman.encodeTobase64. The hosting context must be an Activity, and it must be a ThemeActivity
 * for the touch item.
 */
package com.syteto.Adapters;

import android.app.Activity;
import android.app.WallpaperManager;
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
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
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
import com.syteto.pipclock.MaskImageView;
import com.syteto.pipclock.R;
import com.syteto.pipclock.ThemeActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class SampleWatchDeActiveAdapter extends RecyclerView.Adapter<SampleWatchDeActiveAdapter.ViewHolder> {
    Context mContext;
    Settings settings;
    Random rand = new Random();
    Handler handler = new Handler();
    Calendar cal;
    /**
     * Maps each adapter position to an index into Constant.sample_watch and
     * Constant.sample_watch_name, and its length is the item count.
     */
    int[] list_pos;
    /**
     * Filled by getScreenSize at the start of every resize, so these hold the display size seen by
     * the last resize call.
     */
    int screen_width, screen_height;
    /**
     * Divisor in getResize, so an intrinsic width of this many pixels is scaled to the full screen
     * width.
     */
    public static final int ASPECT_HEIGHT = 600;
    /**
     * Output size of the most recent getResize call, overwritten on each call.
     */
    int finalWidth, finalHeigth;
    int ppos;

    public SampleWatchDeActiveAdapter(Context mContext, int[] list_pos) {
        this.mContext = mContext;
        this.list_pos = list_pos;
        settings = Settings.getInstance(mContext);
        cal = Calendar.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaced by the parent's context. Later casts to Activity and ThemeActivity depend on
        // this being the hosting activity.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_watch, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The path is the watch's base name from sample_watch plus a suffix. The other PRE_WATCH
        // suffixes select the other layers of the same watch.
        String path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_SAMPLE;
        Bitmap bitmap = comman.getBitmapFromAsset(mContext, path);
        bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
        holder.img_back_blur.setImageBitmap(bitmap);


        holder.txt_word.setText(Constant.sample_watch_name[list_pos[position]]);

        // Stores the bound position for the click listener below.
        holder.img_watch_menu.setTag(position);

        holder.img_watch_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read back from the tag set at bind time, not from the final
                // parameter position. This ties the popup to the row the view was last bound to,
                // which matters once views are recycled.
                final int pos = Integer.parseInt(v.getTag().toString());

                PopupMenu popupMenu = new PopupMenu(mContext.getApplicationContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu_system_clock, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_wallpaper:
                                // The layers are written to Settings before the chooser opens, so
                                // they are already stored when ClockWallpaperService is offered as
                                // the live wallpaper.
                                setAllBitmapToPref(pos);

                                // ACTION_CHANGE_LIVE_WALLPAPER with the component extra opens the
                                // system preview for that specific wallpaper service rather than a
                                // general picker.
                                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(mContext, ClockWallpaperService.class));
                                mContext.startActivity(intent);
                                break;
                            case R.id.item_touch:
                                setAllBitmapToPref4Head(pos);
                                ((ThemeActivity) mContext).callServices();
                                break;
                            case R.id.item_share:
                                // Rebuilds the same preview bitmap as onBindViewHolder, saves it
                                // to a file and shares that file as a JPEG stream through a
                                // chooser.
                                String path = Constant.sample_watch[list_pos[pos]] + Constant.PRE_WATCH_SAMPLE;
                                Bitmap bitmap = comman.getBitmapFromAsset(mContext, path);
                                Bitmap bit_sample = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
                                String filePath = comman.saveBitmap(bit_sample, true, mContext);
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by :" + mContext.getResources().getString(R.string.app_name));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                                shareIntent.setType("image/jpeg");
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(Intent.createChooser(shareIntent, "send"));
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();

            }
        });
    }

    /**
     * Builds the wallpaper set. The background is stretched to the exact screen size and the other
     * layers go through getResize. Photo and mask are not stored themselves but are merged by
     * createDialpad, and setIsFirst(false) is written last.
     */
    private void setAllBitmapToPref(int position) {

        String path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_BG;
        Bitmap bitmap_blur = comman.getBitmapFromAsset(mContext, path);
        bitmap_blur = getResizedBitmap(bitmap_blur, false);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_DIALPAD;
        Bitmap dialpad = comman.getBitmapFromAsset(mContext, path);
        dialpad = getResize(dialpad);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_HOURS;
        Bitmap hours = comman.getBitmapFromAsset(mContext, path);
        hours = getResize(hours);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MINUTES;
        Bitmap minutes = comman.getBitmapFromAsset(mContext, path);
        minutes = getResize(minutes);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_SECOND;
        Bitmap seconds = comman.getBitmapFromAsset(mContext, path);
        seconds = getResize(seconds);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_PHOTO;
        Bitmap photo = comman.getBitmapFromAsset(mContext, path);
        photo = getResize(photo);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MASK;
        Bitmap mask = comman.getBitmapFromAsset(mContext, path);
        mask = getResize(mask);

        Bitmap bitmap = createDialpad(dialpad, photo, mask);

        settings.setCreatedDialPad(comman.encodeTobase64(bitmap));
        settings.setCreatedPIPPhotoBlur(comman.encodeTobase64(bitmap_blur));
        settings.setHours(comman.encodeTobase64(hours));
        settings.setMinutes(comman.encodeTobase64(minutes));
        settings.setSecond(comman.encodeTobase64(seconds));

        settings.setIsFirst(false);
    }


    /**
     * Loads the same layers as setAllBitmapToPref but stores them under the Head keys. Here the
     * background is scaled by getResize instead of stretched, and setIsFirst is left unchanged.
     */
    private void setAllBitmapToPref4Head(int position) {

        // The dialpad is loaded first because its size sets the crop of the background below.
        String path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_DIALPAD;
        Bitmap dialpad = comman.getBitmapFromAsset(mContext, path);
        dialpad = getResize(dialpad);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_BG;
        Bitmap bitmap_blur = comman.getBitmapFromAsset(mContext, path);
        bitmap_blur = getResize(bitmap_blur);
        // Keeps the top-left, dialpad-sized region of the background. Bitmap.createBitmap throws
        // IllegalArgumentException if the dialpad is wider or taller than the scaled background.
        bitmap_blur = Bitmap.createBitmap(bitmap_blur, 0, 0, dialpad.getWidth(), dialpad.getHeight());

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_HOURS;
        Bitmap hours = comman.getBitmapFromAsset(mContext, path);
        hours = getResize(hours);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MINUTES;
        Bitmap minutes = comman.getBitmapFromAsset(mContext, path);
        minutes = getResize(minutes);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_SECOND;
        Bitmap seconds = comman.getBitmapFromAsset(mContext, path);
        seconds = getResize(seconds);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_PHOTO;
        Bitmap photo = comman.getBitmapFromAsset(mContext, path);
        photo = getResize(photo);

        path = Constant.sample_watch[list_pos[position]] + Constant.PRE_WATCH_MASK;
        Bitmap mask = comman.getBitmapFromAsset(mContext, path);
        mask = getResize(mask);

        Bitmap bitmap = createDialpad(dialpad, photo, mask);

        settings.setHeadCreatedDialPad(comman.encodeTobase64(bitmap));
        settings.setHeadCreatedPIPPhotoBlur(comman.encodeTobase64(bitmap_blur));
        settings.setHeadHours(comman.encodeTobase64(hours));
        settings.setHeadMinutes(comman.encodeTobase64(minutes));
        settings.setHeadSecond(comman.encodeTobase64(seconds));
    }

    // Clips the photo to the mask shape, then draws the dialpad over it
    private Bitmap createDialpad(Bitmap dialpad, Bitmap photo, Bitmap mask) {

        // The result takes the mask's size, so any part of the photo or dialpad beyond the mask's
        // bounds is cut off.
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the photo already on the canvas and multiplies its alpha by the mask's
        // alpha, so the photo remains only where the mask is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(photo, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        // Drawn with no paint, so the dialpad is composited normally over the clipped photo.
        mCanvas.drawBitmap(dialpad, 0, 0, null);
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list_pos.length;
    }

    /**
     * Holds the views of item_sample_watch. Binding uses only img_back_blur, img_watch_menu and
     * txt_word.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_back_blur;
        ImageView img_hands;
        MaskImageView img_frame;
        ImageView img_watch_menu;
        RelativeLayout rl_photo;
        TextView txt_word;
        LinearLayout ll_sample;

        public ViewHolder(View itemView) {
            super(itemView);
            img_back_blur = (ImageView) itemView.findViewById(R.id.img_back_blur);
            img_hands = (ImageView) itemView.findViewById(R.id.img_hands);
            img_frame = (MaskImageView) itemView.findViewById(R.id.img_frame);
            img_watch_menu = (ImageView) itemView.findViewById(R.id.img_watch_menu);
            rl_photo = (RelativeLayout) itemView.findViewById(R.id.rl_photo);
            txt_word = (TextView) itemView.findViewById(R.id.txt_word);

        }
    }

    /**
     * With isCompleteScreenSize false, the bitmap is stretched to the exact screen size and its
     * aspect ratio is ignored; setAllBitmapToPref passes false. With true, the bitmap is fitted by
     * width, and if that makes it too tall it is fitted by height and centred instead.
     */
    public Bitmap getResizedBitmap(Bitmap bm, boolean isCompleteScreenSize) {
        float scale;
        int scalWidth;
        int scalHeight;
        getScreenSize();
        Bitmap resizedBitmap;
        if (isCompleteScreenSize) {
            scale = ((float) screen_width / bm.getWidth());
            scalHeight = (int) (bm.getHeight() * scale);
            resizedBitmap = Bitmap.createScaledBitmap(bm, screen_width, scalHeight, false);
            // Example with a 1080x1920 screen and a 1000x2000 bitmap: fitting the width gives
            // 1080x2160, which is too tall, so fitting the height gives 960x1920, drawn at x = 60
            // on a transparent 1080x1920 canvas. If the width fit is not taller than the screen,
            // that shorter bitmap is returned as is.
            if (screen_height < resizedBitmap.getHeight()) {
                scale = ((float) screen_height / bm.getHeight());
                scalWidth = (int) (bm.getWidth() * scale);
                resizedBitmap = Bitmap.createScaledBitmap(bm, scalWidth, screen_height, false);
                int diff = screen_width - resizedBitmap.getWidth();
                Bitmap out = Bitmap.createBitmap(screen_width, screen_height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(out);
                c.drawBitmap(resizedBitmap, diff / 2, 0, null);
                c.save();
                return out;
            }
        } else {
            resizedBitmap = Bitmap.createScaledBitmap(bm, screen_width, screen_height, false);
        }
        return resizedBitmap;
    }

    /**
     * Scales the width by screen_width / ASPECT_HEIGHT and derives the height from the aspect
     * ratio, all in integer arithmetic on the intrinsic size of a BitmapDrawable wrapping the
     * bitmap. Example on a 1080-wide screen: an intrinsic 300x400 gives 1080*300/600 = 540 wide
     * and 540*400/300 = 720 high. A zero intrinsic width makes the height division throw
     * ArithmeticException.
     */
    public Bitmap getResize(Bitmap bitmap) {
        getScreenSize();
        BitmapDrawable d = new BitmapDrawable(mContext.getResources(), bitmap);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        finalWidth = screen_width * width / ASPECT_HEIGHT;
        finalHeigth = finalWidth * height / width;
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeigth, false);
    }

    /**
     * Requires mContext to be an Activity. The display size is read on every call, so the next
     * resize picks up a change of orientation.
     */
    private void getScreenSize() {
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
    }

}
