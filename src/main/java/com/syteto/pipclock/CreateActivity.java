/*
 * Lets the user pick a sample watch face from assets and combine it with a photo held by the
 * Application. It shows a live preview whose hands are redrawn every second. Building the bitmaps
 * for a face runs on a worker thread, and showing them runs on the UI thread through setImages. A
 * tap on a list item repeats this for the chosen index. On save, an interstitial ad may be shown
 * first. Then the dial, blurred background and hand bitmaps are written as files into a new
 * timestamped folder on external storage, and the activity closes.
 */
package com.syteto.pipclock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syteto.Utils.Constant;
import com.syteto.Utils.comman;
import com.syteto.effects.ImageFilters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class CreateActivity extends Activity implements View.OnClickListener
{
    /**
     * Reference width in pixels for asset scaling. getResize maps this many asset pixels to the
     * full screen width.
     */
    public static final int ASPECT_HEIGHT = 600;
    ImageView img_frame, img_back_blur, hands;
    private Calendar cal;
    MaskImageView img_photo;
    /**
     * bit_photo is the user's photo taken from the Application. bit_photo_blur is its full-screen
     * blurred copy, built by getBitmap.
     */
    Bitmap bit_photo,bit_photo_blur;
    RelativeLayout rl_photo;
    ImageView img_slide_to_unlock,img_save;
    ImageFilters imgFilter;
    TextView txt_time,txt_day_date;
    AdRequest.Builder adRequestBuilder;
    InterstitialAd mInterstitialAd;
    ProgressDialog progress;

    LinearLayout ll_scroll_watch;
    /**
     * Index into Constant.sample_watch of the chosen face. A list tap sets it before getBitmap
     * reads it on a worker thread.
     */
    int position = 0;

    /**
     * The current face's mask, dial and hand bitmaps. getBitmap writes them on a worker thread.
     * setImages, drawHands and the save thread read them.
     */
    Bitmap bitmapmask = null;

    Bitmap dialpad = null;
    Bitmap  hours = null;
    Bitmap minutes = null;
    Bitmap seconds = null;
    int screen_width, screen_height,finalWidth,finalHeigth;

    /**
     * Created with the activity on the main thread, so r runs there and can touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ll_scroll_watch = (LinearLayout) findViewById(R.id.ll_scroll_watch);
        fillWatchList();


        cal = Calendar.getInstance();
        progress = new ProgressDialog(this);

        progress.setMessage("Clock is creating, Please wait...");

        imgFilter = new ImageFilters();

        img_photo = (MaskImageView) findViewById(R.id.image);
        img_back_blur = (ImageView) findViewById(R.id.img_back_blur);

        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
        hands = (ImageView) findViewById(R.id.hands);
        img_save = (ImageView) findViewById(R.id.img_save);
        img_save.setOnClickListener(this);

        // getBitmap scales this photo, so it must already be set on the Application before this
        // activity is created.
        bit_photo = ((PIPClockApplication)getApplication()).photo;

        // Builds the face at index 0 off the main thread. The preview appears when setImages runs.
        setAllImages();

        loadAds();
    }

    @Override
    protected void onDestroy()
    {
        handler.removeCallbacks(r);
        super.onDestroy();
    }

    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Chooses what openNextActivity does. Only value 0, the save path, has a branch there.
     */
    int selectActivity = 0;

    /**
     * Called only when onClick has confirmed the store version, so mInterstitialAd exists here. If
     * an ad is ready it is shown, and saving waits for the listener's onAdClosed. Otherwise saving
     * starts at once.
     */
    private void showInterstital()
    {
        if (mInterstitialAd.isLoaded() && comman.isStoreVersion(this))
        {
            mInterstitialAd.show();
        }
        else
        {
            openNextActivity();
        }
    }

    /**
     * Saves the design on a new thread. The progress dialog is shown and later dismissed through
     * runOnUiThread, because the file writes run off the main thread.
     */
    private void openNextActivity()
    {
        if(selectActivity == 0)
        {
            // The current time in milliseconds names the output folder, so each save goes into its
            // own folder and does not overwrite an earlier design.
            String sysmili = System.currentTimeMillis() + "";
            new Thread()
            {
                @Override
                public void run()
                {

                    CreateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.show();
                            progress.setMessage("Clock is saving, Please wait...");
                        }
                    });


                    // The dial file is taken from the bitmap behind img_photo's drawable, not from
                    // the dialpad field. The cast requires that drawable to be a BitmapDrawable.
                    Bitmap bitmap = ((BitmapDrawable)img_photo.getDrawable()).getBitmap();


                    // All five files go into the same timestamped folder, under the same names
                    // that are read from each face's asset folder.
                    final boolean saved = saveBitmap(bitmap,Constant.PRE_WATCH_DIALPAD,sysmili) != null
                            && saveBitmap(bit_photo_blur,Constant.PRE_WATCH_BG,sysmili) != null
                            && saveBitmap(hours,Constant.PRE_WATCH_HOURS,sysmili) != null
                            && saveBitmap(minutes,Constant.PRE_WATCH_MINUTES,sysmili) != null
                            && saveBitmap(seconds,Constant.PRE_WATCH_SECOND,sysmili) != null;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            // finish runs only after every write has succeeded, so the dialog
                            // covers the screen until saving ends. A failed write keeps the
                            // screen open.
                            if (saved)
                            {
                                finish();
                            }
                            else
                            {
                                Toast.makeText(CreateActivity.this, "Clock could not be saved", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }.start();
        }

    }

    /**
     * Creates the interstitial only for the store version; otherwise mInterstitialAd stays null.
     * After an ad is closed, the listener preloads the next ad and then saves.
     */
    private void loadAds()
    {
        if (comman.isStoreVersion(this))
        {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed()
                {
                    requestNewInterstitial();

                    openNextActivity();
                }
            });
            requestNewInterstitial();
        }
    }

    /**
     * Shows the progress dialog and builds the face bitmaps on a background thread. Then, on the
     * UI thread, it hides the dialog and shows the result. A list tap repeats the same steps.
     */
    private void setAllImages()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                CreateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progress.show();
                    }
                });


                getBitmap();
                CreateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progress.dismiss();
                        setImages();

                    }
                });
            }
        }.start();
    }

    /**
     * Puts the blurred photo behind the clock and shares it through the Application. Passes the
     * photo, mask and dial to the masked view, then starts the hand ticker one second later.
     */
    private void setImages()
    {
        img_back_blur.setImageBitmap(bit_photo_blur);
        ((PIPClockApplication)getApplication()).bitmap_blur = bit_photo_blur;

        img_photo.setMaskWithImageAndFrame(bit_photo,bitmapmask,dialpad);
        img_photo.setTransformation(true);

        handler.postDelayed(r,1000);
    }


    /**
     * Redraws the hands every second whenever dialpad is set. It always reposts itself, so it
     * keeps running until onDestroy removes it.
     */
    Runnable r = new Runnable()
    {

        @Override
        public void run()
        {
            if(dialpad != null)
            {
                drawHands();
            }
            handler.postDelayed(this,1000);
        }
    };



    /**
     * Draws the hands for the current time onto a transparent bitmap the size of dialpad. The
     * result goes into the hands ImageView, which sits over the dial; the dial itself is not drawn
     * here. Hour 15 gives 450°, the same as 90°, and each minute or second adds 6°.
     */
    protected void drawHands()
    {
        cal.setTime(new Date());


        Bitmap bitcanvas = Bitmap.createBitmap(dialpad.getWidth(), dialpad.getHeight(), Bitmap.Config.ARGB_8888);

        // Hand assets go through the same getResize as the dial. Assets that share a size
        // therefore stay the same size after scaling and turn about this shared center.
        int x = dialpad.getWidth() / 2;
        int y = dialpad.getHeight()/2;

        Canvas canvas = new Canvas(bitcanvas);

        // Each hand has its own save/restore pair, so its rotation is undone before the next hand
        // is drawn.
        canvas.save();

        float mSeconds = cal.get(Calendar.SECOND);
        float mMinutes = cal.get(Calendar.MINUTE);
        float mHour = cal.get(Calendar.HOUR_OF_DAY);

        Drawable mHourHand, mMinuteHand, mSecondHand;
        mHourHand = new BitmapDrawable(getResources(), hours);
        mMinuteHand = new BitmapDrawable(getResources(), minutes);
        mSecondHand = new BitmapDrawable(getResources(), seconds);

        // Set the hours hand
        canvas.rotate((mHour / 12.0f) * 360.0f, x, y);
        int w = mHourHand.getIntrinsicWidth();
        int h = mHourHand.getIntrinsicHeight();
        mHourHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mHourHand.draw(canvas);
        canvas.restore();

        // Set the minutes hand
        canvas.save();
        canvas.rotate((mMinutes / 60.0f) * 360.0f, x, y);
        w = mMinuteHand.getIntrinsicWidth();
        h = mMinuteHand.getIntrinsicHeight();
        mMinuteHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mMinuteHand.draw(canvas);
        canvas.restore();

        // Set the seconds hand
        canvas.save();
        canvas.rotate((mSeconds / 60.0f) * 360.0f, x, y);
        w = mSecondHand.getIntrinsicWidth();
        h = mSecondHand.getIntrinsicHeight();
        mSecondHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mSecondHand.draw(canvas);
        canvas.restore();


        hands.setImageBitmap(bitcanvas);
    }

    /**
     * Rebuilds the horizontal list with one item per entry in Constant.sample_watch. Each item
     * shows that face's sample image and stores its index as the view tag.
     */
    private void fillWatchList()
    {
        ll_scroll_watch.removeAllViews();

        for (int i = 0; i < Constant.sample_watch.length; i++)
        {
            View lst_item_view = getLayoutInflater().inflate(R.layout.item_watch_list, null);


            lst_item_view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads back the index stored as the tag at the end of the loop, to pick this
                    // face.
                    int pos = Integer.parseInt(v.getTag().toString());

                    position = pos;

                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            CreateActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progress.show();
                                }
                            });


                            getBitmap();
                            CreateActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progress.dismiss();
                                    setImages();
                                }
                            });
                        }
                    }.start();

                }
            });

            ImageView img_image = (ImageView) lst_item_view.findViewById(R.id.img_bg_pattern);

            // Each sample_watch entry is a prefix, and file names are appended to it directly.
            String assetPath = Constant.sample_watch[i] + Constant.PRE_WATCH_SAMPLE;

            // Thumbnails are scaled to exactly 200×200 pixels with filtering, whatever the shape
            // of the sample image.
            img_image.setImageBitmap(Bitmap.createScaledBitmap(comman.getBitmapFromAsset(this, assetPath), 200,200, true));

            lst_item_view.setTag(i);
            ll_scroll_watch.addView(lst_item_view);
        }
    }

    /**
     * Builds every bitmap for the face at position. It makes the blurred background from the
     * photo, then loads dialpad, hours, minutes, seconds and mask from that face's assets. Runs on
     * a worker thread and replaces the shared fields one by one.
     */
    private void getBitmap()
    {
        // false stretches the photo to exactly the screen size before blurring. The two numbers go
        // to comman.fastblur unchanged.
        bit_photo_blur = comman.fastblur(getResizedBitmap(bit_photo,false), 1, 40);


        String assetPath = Constant.sample_watch[position] + Constant.PRE_WATCH_DIALPAD;

        dialpad = comman.getBitmapFromAsset(this, assetPath);


        assetPath = Constant.sample_watch[position] + Constant.PRE_WATCH_HOURS;

        hours = comman.getBitmapFromAsset(this, assetPath);


        assetPath = Constant.sample_watch[position] + Constant.PRE_WATCH_MINUTES;

        minutes = comman.getBitmapFromAsset(this, assetPath);


        assetPath = Constant.sample_watch[position] + Constant.PRE_WATCH_SECOND;

        seconds = comman.getBitmapFromAsset(this, assetPath);

        assetPath = Constant.sample_watch[position] + Constant.PRE_WATCH_MASK;

        bitmapmask = comman.getBitmapFromAsset(this, assetPath);


         // All face parts go through the same getResize, so assets that share a size still line up
         // after scaling.
         dialpad = getResize(dialpad);
         minutes = getResize(minutes);
         hours = getResize(hours);
         seconds = getResize(seconds);
         bitmapmask = getResize(bitmapmask);


    }

    /**
     * With isCompleteScreenSize false, the bitmap is stretched to the exact screen size. With
     * true, it is first fitted to the screen width. If that makes it taller than the screen, it is
     * fitted to the height instead and centered on a transparent full-screen bitmap. Example for a
     * 1080×1920 screen and a 1000×2000 bitmap: the width fit gives 1080×2160, which is too tall.
     * The height fit gives 960×1920, so diff = 120 and the image is drawn at x = 60.
     */
    public Bitmap getResizedBitmap(Bitmap bm, boolean isCompleteScreenSize)
    {
        int scalWeight = 0, scalHeight = 0;

        getScreenSize();
        Bitmap resizedBitmap;
        int diff;

        if (isCompleteScreenSize)
        {
            float scale = (float) screen_width / (float) bm.getWidth();
            scalHeight = (int) ((float) bm.getHeight() * scale);

            resizedBitmap = Bitmap.createScaledBitmap(bm, screen_width, scalHeight, false);

            if (screen_height < resizedBitmap.getHeight())
            {
                scale = (float) screen_height / (float) bm.getHeight();
                scalWeight = (int) ((float) bm.getWidth() * scale);

                resizedBitmap = Bitmap.createScaledBitmap(bm, scalWeight, screen_height, false);

                // Center the scaled image horizontally on a full-screen bitmap
                diff = screen_width - resizedBitmap.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(screen_width, screen_height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                c.drawBitmap(resizedBitmap, diff/2, 0, null);
                c.save();
                return bitmap;
            }
        }
        else
        {
            resizedBitmap = Bitmap.createScaledBitmap(bm, screen_width, screen_height, false);
        }
        return resizedBitmap;
    }

    /**
     * Width is the asset's share of ASPECT_HEIGHT times the screen width, and height keeps the
     * aspect ratio. On a 1080-wide screen, a 300×400 intrinsic size becomes 540×720. Integer
     * arithmetic drops any fractions, and finalWidth and finalHeigth keep the last result.
     */
    public Bitmap getResize(Bitmap bitmap)
    {
        getScreenSize();

        BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        finalWidth = (screen_width * width) / (ASPECT_HEIGHT);
        finalHeigth = ( finalWidth * height) / (width);
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeigth, false);
    }

    /**
     * Refreshes screen_width and screen_height from the usable size of the default display. Both
     * resize methods call this first, so they never use stale values.
     */
    private void getScreenSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
            {
                finish();
            }
            break;
            case R.id.img_save:
            {

                // Selects the save path before either branch can reach openNextActivity.
                selectActivity = 0;

                if (comman.isStoreVersion(this))
                {
                    showInterstital();
                }
                else
                {
                    openNextActivity();
                }

            }
            break;
        }
    }

    /**
     * Writes the bitmap into folder under getBaseFinalPath and returns its absolute path. The
     * encoding is always PNG at quality 100, whatever the file name's extension, so bg.jpg holds
     * PNG data. Write errors are logged and give null.
     */
    public String saveBitmap(Bitmap bitmap,String name, String folder)
    {
        File myDir = getBaseFinalPath(folder);
        File imagePath = new File(myDir, name);

        String filePath = imagePath.getAbsolutePath();
        try
        {
            FileOutputStream fos = new FileOutputStream(imagePath);
            //it will save image to sdcards
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e)
        {
            Log.e("GREC", e.getMessage(), e);
            return null;
        } catch (IOException e)
        {
            Log.e("GREC", e.getMessage(), e);
            return null;
        }
        return filePath;
    }

    /**
     * Builds external storage root / app_name / clock / folder1 and creates any missing
     * directories. The File is returned whether or not the directories now exist.
     */
    public File getBaseFinalPath(String folder1)
    {
        String root =
                Environment.getExternalStorageDirectory().toString();
        String folder = getResources().getString(R.string.app_name);
        File myDir = new File(root + "/" + folder + "/clock/"+folder1+"/");
        myDir.mkdirs();
        if (myDir.exists())
        {

        }
        return myDir;
    }

}
