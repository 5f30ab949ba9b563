/*
 * Lists the user-made clocks kept as folders under the app's external clock directory, showing
 * each as a live preview whose hands are redrawn once a second. The constructor takes folder names
 * and display titles that must line up by index. onBindViewHolder decodes each folder's dial,
 * background and hand images into a WatchModel kept in list_watch, and the Handler runnable r
 * walks list_watch calling drawHands. A per-row popup menu can copy a folder's images as Base64
 * into Settings for the live wallpaper or the touch clock, share a snapshot of the row, or delete
 * the folder and its list entries. The Context is cast to Activity and, for the touch item, to
 * ThemeActivity.
 */
package com.syteto.Adapters;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.syteto.pipclock.WatchModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class CustomWatchAdapter extends RecyclerView.Adapter<CustomWatchAdapter.ViewHolder> {

    int ppos;
    Context mContext;
    /**
     * list_clock holds folder names under getCustomClockPath and lat_modify the title shown for
     * each; both are read by adapter position, and delete removes from both at the same index.
     */
    ArrayList<String> list_clock, lat_modify;
    ArrayList<WatchModel> list_watch;
    Random rand = new Random();
    Handler handler = new Handler();
    Settings settings;

    /**
     * One Calendar is shared by every drawHands call and reset to the current time at the start of
     * each call.
     */
    private Calendar cal;

    public CustomWatchAdapter(Context mContext, ArrayList<String> list_clock, ArrayList<String> lat_modify) {
        this.mContext = mContext;
        cal = Calendar.getInstance();
        this.list_clock = list_clock;
        this.lat_modify = lat_modify;
        list_watch = new ArrayList<WatchModel>();
        settings = Settings.getInstance(mContext);
    }

    @Override
    public CustomWatchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext is replaced with the parent's context, which the casts to Activity and
        // ThemeActivity below depend on.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sample_watch, parent, false);
        return new CustomWatchAdapter.ViewHolder(view);
    }

    /**
     * The result ends in a slash so a folder name can be appended directly, giving the external
     * storage root, then the app name, then "clock/", then the folder.
     */
    public String getCustomClockPath() {
        File sdCard = Environment.getExternalStorageDirectory();
        String folder = mContext.getResources().getString(R.string.app_name);
        return sdCard + "/" + folder + "/clock/";
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. The first failure throws FileNotFoundException and stops the walk, leaving
     * anything already deleted gone.
     */
    public void delete(File f) throws IOException {
        if (f.isDirectory()) {
            for (File c : f.listFiles()){
                Log.e("delete file",c.getName());
                delete(c);

            }
        }
        if (!f.delete())
            throw new FileNotFoundException("Failed to delete file: " + f);
    }

    @Override
    public void onBindViewHolder(final CustomWatchAdapter.ViewHolder holder, int position) {
        // The row's folder path; every image below is read from a fixed file name from Constant
        // under it. decodeFile returns null when a file is missing or can't be decoded.
        String FullPath = getCustomClockPath() + list_clock.get(position) + "/";
        WatchModel watch = new WatchModel();
        Bitmap bitmap, dialpad;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        String asset_dialpad_path = FullPath + Constant.PRE_WATCH_DIALPAD;
        dialpad = BitmapFactory.decodeFile(asset_dialpad_path, options);
        // The dial passes through comman.getResizeBitmap, and the size it comes back with sets
        // both the crop of the background below and the canvas size used by drawHands.
        dialpad = comman.getResizeBitmap(dialpad, (Activity) mContext, mContext, false);
        watch.dialpad = dialpad;

        String asset_blur_path = FullPath + Constant.PRE_WATCH_BG;
        bitmap = BitmapFactory.decodeFile(asset_blur_path, options);
        // The background is cropped to the resized dial's size. bg.jpg must be at least that
        // large, or createBitmap throws. An unreadable dial or background is left out.
        if (bitmap != null && dialpad != null) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, dialpad.getWidth(), dialpad.getHeight());
        }
        holder.img_back_blur.setImageBitmap(bitmap);

        String asset_hours_path = FullPath + Constant.PRE_WATCH_HOURS;
        bitmap = BitmapFactory.decodeFile(asset_hours_path, options);
        bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
        watch.hours = bitmap;

        String asset_minutes_path = FullPath + Constant.PRE_WATCH_MINUTES;
        bitmap = BitmapFactory.decodeFile(asset_minutes_path, options);
        bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);
        watch.minutes = bitmap;

        String asset_second_path = FullPath + Constant.PRE_WATCH_SECOND;
        bitmap = BitmapFactory.decodeFile(asset_second_path, options);
        bitmap = comman.getResizeBitmap(bitmap, (Activity) mContext, mContext, false);

        watch.seconds = bitmap;

        holder.img_frame.setImageBitmap(dialpad);
        holder.img_frame.setTransformation(false);

        watch.imgHand = holder.img_hands;
        watch.rl_photo = holder.rl_photo;
        holder.txt_word.setText(lat_modify.get(position));
        // The position is stored in the tag and read back in onClick, so the menu always acts on
        // the position this holder was last bound to, not the one captured when the listener was
        // first made.
        holder.img_watch_menu.setTag(position);
        holder.img_watch_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int pos = Integer.parseInt(v.getTag().toString());
                PopupMenu popupMenu = new PopupMenu(mContext.getApplicationContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu_custom_clock, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.item_wallpaper:
                                // The images are written to Settings before the system
                                // live-wallpaper picker opens with ClockWallpaperService
                                // preselected.
                                setAllBitmapToPref(pos);
                                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                        new ComponentName(mContext, ClockWallpaperService.class));
                                mContext.startActivity(intent);
                                break;
                            case R.id.item_touch:
                                // The Head preferences are written before callServices is called,
                                // so they are already stored when that call runs.
                                setAllBitmapToPref4Head(pos);
                                ((ThemeActivity) mContext).callServices();
                                break;
                            case R.id.item_share:

                                // The snapshot is the row's rl_photo drawn as it is now, so it
                                // includes the hands from the latest tick.
                                Bitmap bit_sample = GetFinalBitmap(list_watch.get(pos).rl_photo);
                                String filePath = comman.saveBitmap(bit_sample, true, mContext);
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by :" + mContext.getResources().getString(R.string.app_name));
                                // The saved file is shared as a file URI typed image/jpeg, with a
                                // read grant for the receiving app.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                                shareIntent.setType("image/jpeg");
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(Intent.createChooser(shareIntent, "send"));
                                break;
                            case R.id.item_delete:

                                ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                                AlertDialog alertDialog = new AlertDialog.Builder(ctw).create();
                                alertDialog.setTitle("Delete Alert");
                                alertDialog.setIcon(R.mipmap.ic_launcher);
                                alertDialog.setMessage("Are sure to delete this clock?");
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        File file = new File(getCustomClockPath() + list_clock.get(pos));
                                        try {
                                            delete(file);
                                        } catch (IOException e) {
                                            // The error is only printed, so the list entries below
                                            // are still removed even when the folder was not fully
                                            // deleted.
                                            e.printStackTrace();
                                        }
                                        // The lists are removed at the same index so titles and
                                        // watches stay aligned with their folders.
                                        // notifyDataSetChanged then rebinds every row, because
                                        // positions after pos shift down.
                                        list_clock.remove(pos);
                                        lat_modify.remove(pos);
                                        list_watch.remove(pos);
                                        notifyDataSetChanged();
                                    }
                                });
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.show();
                                break;
                        }
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        // comman.setWatch gets the list, position and model; drawHands and the share item later
        // read list_watch by that same position.
        comman.setWatch(list_watch, position, watch);
        // Every bind posts another tick; the removeCallbacks call in r drops the extras, so one
        // chain keeps running.
        handler.postDelayed(r, 1000);
    }

    /**
     * The wallpaper path stores the images as decoded, neither resized nor cropped, and also
     * clears the first-run flag through setIsFirst(false).
     */
    private void setAllBitmapToPref(int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap_blur, dialpad, second, minute, hour;
        String FullPath = getCustomClockPath() + list_clock.get(position) + "/";
        String asset_blur_path = FullPath + Constant.PRE_WATCH_BG;
        bitmap_blur = BitmapFactory.decodeFile(asset_blur_path, options);
        dialpad = BitmapFactory.decodeFile(FullPath + Constant.PRE_WATCH_DIALPAD, options);
        hour = BitmapFactory.decodeFile(FullPath + Constant.PRE_WATCH_HOURS, options);
        minute = BitmapFactory.decodeFile(FullPath + Constant.PRE_WATCH_MINUTES, options);
        second = BitmapFactory.decodeFile(FullPath + Constant.PRE_WATCH_SECOND, options);


        settings.setCreatedDialPad(comman.encodeTobase64(dialpad));
        settings.setCreatedPIPPhotoBlur(comman.encodeTobase64(bitmap_blur));
        settings.setHours(comman.encodeTobase64(hour));
        settings.setMinutes(comman.encodeTobase64(minute));
        settings.setSecond(comman.encodeTobase64(second));
        settings.setIsFirst(false);

    }

    /**
     * Unlike setAllBitmapToPref, this crops the background to the decoded dial's width and height,
     * so the dial must decode and the background must be at least that large.
     */
    private void setAllBitmapToPref4Head(int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap_blur, dialpad, second, minute, hour;
        String FullPath = getCustomClockPath() + list_clock.get(position) + "/";
        String asset_dialpad_path = FullPath + Constant.PRE_WATCH_DIALPAD;
        dialpad = BitmapFactory.decodeFile(asset_dialpad_path, options);
        bitmap_blur = BitmapFactory.decodeFile(FullPath + Constant.PRE_WATCH_BG, options);
        bitmap_blur = Bitmap.createBitmap(bitmap_blur, 0, 0, dialpad.getWidth(), dialpad.getHeight());
        hour = BitmapFactory.decodeFile(FullPath + Constant.PRE_WATCH_HOURS, options);
        minute = BitmapFactory.decodeFile(FullPath + Constant.PRE_WATCH_MINUTES, options);
        second = BitmapFactory.decodeFile(FullPath + Constant.PRE_WATCH_SECOND, options);


        settings.setHeadCreatedDialPad(comman.encodeTobase64(dialpad));
        settings.setHeadCreatedPIPPhotoBlur(comman.encodeTobase64(bitmap_blur));
        settings.setHeadHours(comman.encodeTobase64(hour));
        settings.setHeadMinutes(comman.encodeTobase64(minute));
        settings.setHeadSecond(comman.encodeTobase64(second));
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the view's current size; the view must already
     * be laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap GetFinalBitmap(RelativeLayout rl_photo) {
        Bitmap bitmap = Bitmap.createBitmap(rl_photo.getWidth(), rl_photo.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rl_photo.draw(canvas);
        return bitmap;
    }

    /**
     * Draws only the three hands onto a transparent bitmap the size of the row's dial, each
     * rotated about the dial's centre, and puts the result into the row's hand ImageView above the
     * dial. Each call reads the current time, so the hands jump to it rather than animate.
     */
    protected void drawHands(int pos) {
        Bitmap dial_pad, hours, mins, sec;
        dial_pad = list_watch.get(pos).dialpad;
        hours = list_watch.get(pos).hours;
        mins = list_watch.get(pos).minutes;
        sec = list_watch.get(pos).seconds;

        float mSeconds;
        float mMinutes;
        float mHour;
        cal.setTime(new Date());
        Bitmap bitcanvas = Bitmap.createBitmap(dial_pad.getWidth(), dial_pad.getHeight(),
                Bitmap.Config.ARGB_8888);

        // The pivot is the dial's centre in integer pixels; for a 301 by 301 dial it is (150,
        // 150).
        int x = dial_pad.getWidth() / 2, y = dial_pad.getHeight() / 2;
        Canvas canvas = new Canvas(bitcanvas);

        // Each hand is drawn between save and restore so its rotation doesn't add to the next
        // hand's.
        canvas.save();
        mSeconds = cal.get(Calendar.SECOND);
        mMinutes = cal.get(Calendar.MINUTE);
        mHour = cal.get(Calendar.HOUR_OF_DAY);

        Drawable mHourHand = new BitmapDrawable(mContext.getResources(), hours);
        Drawable mMinuteHand = new BitmapDrawable(mContext.getResources(), mins);
        Drawable mSecondHand = new BitmapDrawable(mContext.getResources(), sec);

        // HOUR_OF_DAY runs 0 to 23; at 15:40 this gives 15 / 12 * 360 = 450 degrees, the same as
        // 90, so the hand points at three and moves only in whole-hour steps.
        canvas.rotate(mHour / 12.0f * 360.0f, x, y);
        int w = mHourHand.getIntrinsicWidth();
        int h = mHourHand.getIntrinsicHeight();
        // The hand image is centred on the pivot, so each hand bitmap must have its rotation point
        // at its own middle, as a full-dial-sized overlay does.
        mHourHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mHourHand.draw(canvas);
        canvas.restore();


        canvas.save();
        // At 40 minutes this gives 40 / 60 * 360 = 240 degrees.
        canvas.rotate(mMinutes / 60.0f * 360.0f, x, y);
        w = mMinuteHand.getIntrinsicWidth();
        h = mMinuteHand.getIntrinsicHeight();
        mMinuteHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mMinuteHand.draw(canvas);
        canvas.restore();


        canvas.save();
        // At 30 seconds this gives 180 degrees; the hand moves in one-second steps because SECOND
        // is a whole number.
        canvas.rotate(mSeconds / 60.0f * 360.0f, x, y);
        w = mSecondHand.getIntrinsicWidth();
        h = mSecondHand.getIntrinsicHeight();
        mSecondHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mSecondHand.draw(canvas);
        canvas.restore();

        list_watch.get(pos).imgHand.setImageBitmap(bitcanvas);
    }

    // Redraws the hands every second until onDetachedFromRecyclerView removes it.
    Runnable r = new Runnable() {
        public void run() {

            // Rows with no decoded dial are skipped, because drawHands sizes its canvas from the
            // dial.
            for (int i = 0; i < list_watch.size(); i++) {
                if (list_watch.get(i).dialpad != null) {
                    drawHands(i);
                }
            }

            // Pending ticks are removed before it reschedules itself one second later, so one
            // chain redraws the clocks once a second.
            handler.removeCallbacks(r);
            handler.postDelayed(this, 1000);
        }
    };

    /** Detaching the adapter from its list, as its screen closes, stops the redraw. */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Only pending ticks are removed here; a tick already running can still post the next one.
        handler.removeCallbacks(r);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they change for every row after a deleted one.
        return position;
    }

    @Override
    public int getItemCount() {
        return list_clock.size();
    }

    /**
     * Finds each row view once when the holder is created, so binds and menu actions reuse the
     * same references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_back_blur, img_hands, img_watch_menu;
        RelativeLayout rl_photo;
        LinearLayout ll_sample;
        MaskImageView img_frame;
        TextView txt_word;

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
}
