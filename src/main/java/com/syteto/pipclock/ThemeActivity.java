/*
 * The themes screen: a tab of all sample faces and a tab of the user's own. It receives the
 * photo picked in the second tab and opens the create screen on it.
 */
package com.syteto.pipclock;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.syteto.Fragment.CustomThemeFragment;
import com.syteto.Fragment.SampleThemeFragment;

import java.io.IOException;
import java.io.InputStream;

public class ThemeActivity extends AppCompatActivity {

    /**
     * Must match the request code the photo picker is started with; results with any other code
     * are ignored here.
     */
    private static final int SELECT_FILE = 1;
    private static final String[] TITLES = { "Sample", "My Clock" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls getItem only when it creates a page's fragment, so each tab gets
                // a new instance then.
                return position == 0 ? new SampleThemeFragment() : new CustomThemeFragment();
            }

            @Override
            public int getCount() {
                // The page count follows TITLES, so a new tab needs both a title here and a case
                // in getItem.
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                ((PIPClockApplication) getApplication()).photo = BitmapFactory.decodeStream(in);
                in.close();
                // The create screen opens only after the stream is read and closed; an IOException
                // logs and starts nothing.
                startActivity(new Intent(this, CreateActivity.class));
            } catch (IOException e) {
                Log.e("ThemeActivity", "picked photo", e);
            }
        }
    }

    /** Shows the face stored under Settings' head keys as a floating clock. */
    public void callServices() {
        // Opens the overlay permission screen instead when it is missing.
        HeadService.start(this);
    }
}
