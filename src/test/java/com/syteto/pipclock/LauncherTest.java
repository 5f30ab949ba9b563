/*
 * Drives the launcher and themes screens under Robolectric with the helpers in Faces. Each test
 * builds an activity and advances the looper a second so the lists bind and the clocks draw. It
 * then reads views, pixels or the next started intent. The checks cover the featured faces' names,
 * masked dials and live minute hands, the jump to the themes screen, and that the hands stop once
 * the launcher is destroyed. They also cover sharing a face as JPEG and how the ad views'
 * visibility follows the installer package.
 */
package com.syteto.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteto.Fragment.CustomThemeFragment;
import com.syteto.Fragment.SampleThemeFragment;
import com.syteto.Utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsFeaturedFacesLiveAndOpensThemes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Taken before the tick, so a hand is accepted at this minute or the next if the minute
        // rolls over during the test.
        Calendar before = Calendar.getInstance();
        Faces.tick(1);
        RecyclerView first = activity.findViewById(R.id.rv_sample_watch_1), second = activity.findViewById(R.id.rv_sample_watch_2);
        // The launcher shows four featured faces in the first list and two in the second, and i
        // runs 0 to 5 over both: e.g. i = 5 reads the second list's child 1 and
        // Constant.sec_pos[1].
        assertEquals(4, first.getChildCount());
        assertEquals(2, second.getChildCount());
        for (int i = 0; i < 6; i++) {
            View item = i < 4 ? first.getChildAt(i) : second.getChildAt(i - 4);
            int face = i < 4 ? Constant.first_pos[i] : Constant.sec_pos[i - 4];
            assertEquals(Constant.sample_watch_name[face], ((TextView) item.findViewById(R.id.txt_word)).getText().toString());
            Faces.assertMaskedDial(Faces.shown((ImageView) item.findViewById(R.id.img_frame)), Constant.sample_watch[face]);
            // 0.7 of the half width from the centre is where the minute hand is sampled on an
            // item's hands bitmap.
            Faces.assertMinuteHand(Faces.shown((ImageView) item.findViewById(R.id.img_hands)), before, 0.7);
        }

        activity.findViewById(R.id.btn_themes).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());

        ImageView hands = first.getChildAt(0).findViewById(R.id.img_hands);
        // After destroy, assertStill waits two seconds and expects the very same drawable object,
        // so the hands must have stopped redrawing with the activity's lifecycle.
        controller.pause().stop().destroy();
        Faces.assertStill(hands);
    }

    @Test
    public void themesScreenListsAllSampleFacesAndShares() throws Exception {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Faces.tick(1);
        // The themes screen opens on the sample tab, which is the first fragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SampleThemeFragment);
        View tab = activity.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView first = tab.findViewById(R.id.rv_sample_watch_1), second = tab.findViewById(R.id.rv_sample_watch_2);
        // Ten and eight items are laid out, so the last ones exist, e.g. Fruit at index 7 of the
        // second list.
        assertEquals(10, first.getChildCount());
        assertEquals(8, second.getChildCount());
        assertEquals("Fruit", ((TextView) second.getChildAt(7).findViewById(R.id.txt_word)).getText().toString());
        assertEquals("Color", ((TextView) first.getChildAt(8).findViewById(R.id.txt_word)).getText().toString());

        // Share from an item's popup menu must start a chooser whose JPEG file is non-empty.
        Faces.pick(second.getChildAt(7), R.id.item_share);
        assertTrue(Faces.sharedJpeg(activity).length() > 0);
    }

    @Test
    public void shareFromLauncherWritesTheFaceAsJpeg() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Faces.tick(1);
        RecyclerView first = activity.findViewById(R.id.rv_sample_watch_1);
        Faces.pick(first.getChildAt(1), R.id.item_share);
        Bitmap shared = BitmapFactory.decodeFile(Faces.sharedJpeg(activity).getPath());
        // Child 1 of the first list is the watch_2 face; the shared image's centre pixel must
        // match that face's sample.jpg within the per-channel tolerance of Faces.near.
        assertTrue(Faces.near(Faces.at(shared, 0, 0), Faces.at(Faces.asset("watch/watch_2/sample.jpg"), 0, 0)));
    }

    @Test
    public void adViewsShowOnlyInTheStoreVersion() {
        assertEquals(View.GONE, sampleTabAd(false).getVisibility());
        assertEquals(View.VISIBLE, sampleTabAd(true).getVisibility());
    }

    /**
     * Sets or clears the installer package, then builds the themes screen. It checks each
     * fragment's banner against that choice and returns the ad view of the first fragment that is
     * not the custom-theme tab. It fails if there is none.
     */
    private View sampleTabAd(boolean fromStore) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(pkg, fromStore ? "com.android.vending" : null);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Faces.tick(1);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(fromStore ? View.VISIBLE : View.GONE, fragment.getView().findViewById(R.id.adView_banner).getVisibility());
            if (fragment instanceof CustomThemeFragment) {
                continue;
            }
            return fragment.getView().findViewById(R.id.adView);
        }
        throw new AssertionError("no sample tab");
    }
}
