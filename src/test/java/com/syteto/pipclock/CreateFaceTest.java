/*
 * Robolectric tests that drive face creation end to end: the storage permission and photo picker
 * behind the My Clock tab's create button, the photo masked into a chosen face, saving under the
 * external clock folder, and the My Clock list's share, wallpaper, floating-head and delete
 * actions. Each test builds the real activities and answers the permission and picker screens
 * through Robolectric shadows. Because the face is composed on a worker thread, results are polled
 * with waitUntil. The private helpers build the picked photo and the saved face folders that the
 * screens read, and find the custom tab, Snackbars and picker intents.
 */
package com.syteto.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteto.Fragment.CustomThemeFragment;
import com.syteto.Utils.Constant;
import com.syteto.Utils.Settings;
import com.syteto.Utils.comman;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreateFaceTest {

    /**
     * The two halves of the picked photo, so a sampled pixel shows which half of the photo lies at
     * that point of a face.
     */
    static final int ORANGE = 0xFFFF8800, BLUE = 0xFF0044CC;

    @Test
    public void createButtonAsksForStorageThenOpensThePicker() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Faces.tick(1);
        View create = customTab(activity).getView().findViewById(R.id.img_create);

        // With storage not granted and no rationale, the click goes straight to the system
        // request; denying it must show permissions_not_granted and open no picker.
        create.performClick();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(snackbar(activity, R.string.permissions_not_granted).isShown());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With the rationale flag set, the click shows the rationale Snackbar first, and only its
        // action button sends the request; granting then opens the picker.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        create.performClick();
        Faces.tick(1);
        snackbar(activity, R.string.permission_contacts_rationale).findViewById(android.support.design.R.id.snackbar_action).performClick();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(snackbar(activity, R.string.permision_available_contacts).isShown());
        assertPickerOpened(activity);

        // Once storage is granted up front, the click opens the picker with no request, and a
        // cancelled pick starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.PERMISSIONS_STORAGE);
        create.performClick();
        Intent picker = assertPickerOpened(activity);
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickedPhotoIsMaskedIntoTheChosenFaceAndSaved() throws Exception {
        CreateActivity create = pickPhoto().get();
        Calendar before = Calendar.getInstance();
        // The create screen opens on the first sample face.
        waitForFace(create, "watch/watch_1/");
        // Expects one choice in the face strip for each of the 18 samples.
        assertEquals(18, ((LinearLayout) create.findViewById(R.id.ll_scroll_watch)).getChildCount());
        Bitmap face = Faces.shown(create.img_photo);
        // The face must show both halves of the photo, while the blurred background at a corner
        // matches neither pure colour.
        assertTrue(Faces.near(Faces.at(face, 270, 0.5), ORANGE));
        assertTrue(Faces.near(Faces.at(face, 90, 0.2), BLUE));
        int blur = Faces.at(Faces.shown(create.img_back_blur), 0, 0);
        assertFalse(Faces.near(blur, ORANGE) || Faces.near(blur, BLUE));
        Faces.tick(1);
        // The hands must show the minute at which the test began.
        Faces.assertMinuteHand(Faces.shown(create.hands), before, 0.7);

        ((ViewGroup) create.findViewById(R.id.ll_scroll_watch)).getChildAt(5).performClick();
        waitForFace(create, "watch/watch_6/");

        // DOWN at x = 50 then MOVE to x = 90 with one pointer drags the photo 40 pixels right, so
        // orange reaches a point that showed blue before.
        create.img_photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        create.img_photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 50, 0));
        assertTrue(Faces.near(Faces.at(Faces.shown(create.img_photo), 90, 0.2), ORANGE));

        // Saving must finish the screen and leave one face folder holding every file of
        // check_file_name, with the dial pad keeping both the dragged photo and the sixth face's
        // ring.
        create.findViewById(R.id.img_save).performClick();
        waitUntil(create::isFinishing);
        File[] saved = clockDir().listFiles();
        assertEquals(1, saved.length);
        for (String name : Constant.check_file_name) {
            assertTrue(name, new File(saved[0], name).length() > 0);
        }
        Bitmap dial = BitmapFactory.decodeFile(new File(saved[0], "dialpad.png").getPath());
        assertTrue(Faces.near(Faces.at(dial, 90, 0.2), ORANGE));
        assertTrue(Faces.near(Faces.at(dial, 45, 0.867), Faces.at(Faces.asset("watch/watch_6/dialpad.png"), 45, 0.867)));
    }

    @Test
    public void storeVersionSavesAtOnceAndBackSavesNothing() throws Exception {
        // Reporting the store as installer makes isStoreVersion true for the rest of this test.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
        ActivityController<CreateActivity> controller = pickPhoto();
        CreateActivity back = controller.get();
        waitForFace(back, "watch/watch_1/");
        back.findViewById(R.id.btn_back).performClick();
        assertTrue(back.isFinishing());
        // listFiles returns null because the back button wrote nothing and the folder does not
        // exist.
        assertNull(clockDir().listFiles());
        controller.pause().stop().destroy();
        // Once the activity is destroyed, its hands view must stop being redrawn.
        Faces.assertStill(back.hands);

        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        waitForFace(create, "watch/watch_1/");
        // A plain file where the clock folder should be makes the save fail; the screen must show
        // a toast and stay open, then save once the file is gone.
        clockDir().getParentFile().mkdirs();
        clockDir().createNewFile();
        create.findViewById(R.id.img_save).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(create.isFinishing());
        clockDir().delete();
        create.findViewById(R.id.img_save).performClick();
        waitUntil(create::isFinishing);
        assertEquals(1, clockDir().listFiles().length);
    }

    @Test
    public void savedFacesAreListedSharedSetAndDeleted() throws Exception {
        // One folder holds every expected file of the third sample and one only its first four;
        // the list must show only the complete one.
        File complete = saveFace("1000", Constant.check_file_name.length, 3), incomplete = saveFace("2000", 4, 3);
        // With the overlay permission reported, the touch item starts HeadService instead of the
        // permission screen.
        ShadowSettings.setCanDrawOverlays(true);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Calendar before = Calendar.getInstance();
        Faces.tick(1);
        RecyclerView list = customTab(activity).getView().findViewById(R.id.rv_sample_watch_1);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // A row is labelled with its folder's last-modified date.
        assertEquals(DateFormat.format("yyyy-MM-dd", complete.lastModified()).toString(), ((TextView) row.findViewById(R.id.txt_word)).getText().toString());
        Bitmap hands = Faces.shown((ImageView) row.findViewById(R.id.img_hands));
        Faces.assertMinuteHand(hands, before, 0.7);
        Faces.tick(1);
        // After a tick the hands image must be a new bitmap, showing that rows keep redrawing.
        assertNotSame(hands, Faces.shown((ImageView) row.findViewById(R.id.img_hands)));

        Faces.pick(row, R.id.item_share);
        Bitmap shared = BitmapFactory.decodeFile(Faces.sharedJpeg(activity).getPath());
        assertTrue(Faces.near(Faces.at(shared, 45, 0.867), Faces.at(Faces.asset("watch/watch_3/dialpad.png"), 45, 0.867)));

        // Setting the wallpaper must store the face's dial pad in Settings and open the system
        // live wallpaper chooser.
        Faces.pick(row, R.id.item_wallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(Faces.near(Faces.at(comman.decodeBase64(Settings.getInstance(activity).getCreatedDialPad()), 45, 0.867),
                Faces.at(Faces.asset("watch/watch_3/dialpad.png"), 45, 0.867)));
        Faces.pick(row, R.id.item_touch);
        assertEquals(HeadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // The negative button keeps the folder; the positive one deletes it and empties the list
        // but leaves the unlisted incomplete folder.
        Faces.pick(row, R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Faces.tick(1);
        assertTrue(complete.exists());
        Faces.pick(row, R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Faces.tick(1);
        assertFalse(complete.exists());
        assertTrue(incomplete.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void myClockRowsShareTheirOwnFaceAfterScrollingAndClearWhenTheFoldersGo() throws Exception {
        // Ten complete folders, named 1 to 10, each from its own sample face.
        for (int i = 1; i <= 10; i++) {
            saveFace("" + i, Constant.check_file_name.length, i);
        }
        // Folder 10 keeps every file name, but its dial pad and background become empty files, so
        // its row has images that do not decode; the loop skips rows whose background is null.
        new FileOutputStream(new File(clockDir(), "10/dialpad.png")).close();
        new FileOutputStream(new File(clockDir(), "10/bg.jpg")).close();
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        Faces.tick(1);
        RecyclerView list = customTab(controller.get()).getView().findViewById(R.id.rv_sample_watch_1);
        // Scrolling to the end and back recycles row views, so each row must share its own face,
        // not one from the view's earlier use.
        list.scrollBy(0, 100000);
        list.scrollToPosition(0);
        Faces.tick(1);
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView bg = list.getChildAt(i).findViewById(R.id.img_back_blur);
            if (Faces.shown(bg) != null) {
                Faces.pick(list.getChildAt(i), R.id.item_share);
                Bitmap shared = BitmapFactory.decodeFile(Faces.sharedJpeg(controller.get()).getPath());
                // The shared JPEG is lossy, so its corner is compared loosely with the row's
                // background.
                assertTrue(Faces.near(shared.getPixel(2, 2), Faces.shown(bg).getPixel(2, 2)));
            }
        }

        // Kept before the folders go, so it can be checked after the activity is destroyed.
        ImageView hands = list.getChildAt(0).findViewById(R.id.img_hands);
        for (File face : clockDir().listFiles()) {
            for (File file : face.listFiles()) {
                file.delete();
            }
            face.delete();
        }
        // Pausing and resuming makes the tab read the folder again; with no faces left the list
        // must be empty.
        controller.pause().resume();
        Faces.tick(1);
        assertEquals(0, list.getChildCount());
        controller.pause().stop().destroy();
        Faces.assertStill(hands);
    }

    /** A face folder as the create screen saves it, from the given sample, with its first count files. */
    private static File saveFace(String name, int count, int face) throws Exception {
        File dir = new File(clockDir(), name);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, Constant.check_file_name[i]))) {
                Faces.asset("watch/watch_" + face + "/" + Constant.check_file_name[i]).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return dir;
    }

    private static File clockDir() {
        // The folder the create screen saves into and the My Clock tab lists.
        return new File(Environment.getExternalStorageDirectory(), "PIP Clock/clock");
    }

    /** A photo, orange on the left and blue on the right, picked from the themes screen. */
    private static ActivityController<CreateActivity> pickPhoto() throws Exception {
        // The left 100 columns are orange and the right 100 blue.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, ORANGE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage is granted first so the create click opens the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.PERMISSIONS_STORAGE);
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Faces.tick(1);
        customTab(themes).getView().findViewById(R.id.img_create).performClick();
        shadowOf(themes).receiveResult(assertPickerOpened(themes), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent next = shadowOf(themes).getNextStartedActivity();
        // The activity is built from the started Intent itself, so anything it carries reaches
        // CreateActivity.
        return Robolectric.buildActivity(CreateActivity.class, next).setup();
    }

    /** Waits for the worker thread to show the photo in the face of the given asset folder. */
    private static void waitForFace(CreateActivity create, String face) throws Exception {
        // The ring colour is read from the asset; the face counts as shown once the view's pixel
        // at the same point matches it.
        int ring = Faces.at(Faces.asset(face + "dialpad.png"), 45, 0.867);
        waitUntil(() -> create.img_photo.getDrawable() != null && Faces.near(Faces.at(Faces.shown(create.img_photo), 45, 0.867), ring));
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 100 ms, about ten seconds, idling the main looper each round so
        // results posted from the worker thread run; the final assert fails the test on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Fragment customTab(ThemeActivity activity) {
        // Searched by type because the pager, not the test, decides which fragments exist.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomThemeFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no custom tab");
    }

    /** Answers the system's permission screen with one result for every permission asked. */
    private static void answerPermissions(Activity activity, int result) {
        // Robolectric exposes the runtime permission request as an activity started for result;
        // the reply carries two results, both set to the same value.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(request)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { result, result }));
        Faces.tick(1);
    }

    private static Intent assertPickerOpened(Activity activity) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is ThemeActivity's SELECT_FILE; the picker is wrapped, so its ACTION_PICK
        // intent is read from EXTRA_INTENT.
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        return picker.intent;
    }

    /** The Snackbar showing the given text; the test fails when there is none. */
    private static View snackbar(Activity activity, int text) {
        // A Snackbar is added as a child of the content view, so its children are searched for one
        // showing the wanted text.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView message = content.getChildAt(i).findViewById(android.support.design.R.id.snackbar_text);
            if (message != null && message.getText().toString().equals(activity.getString(text))) {
                return content.getChildAt(i);
            }
        }
        throw new AssertionError("no Snackbar " + activity.getString(text));
    }
}
