/*
 * The launcher: the featured sample faces, live, in two two-column grids, and a button to the
 * themes screen.
 */
package com.syteto.pipclock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syteto.Adapters.SampleWatchAdapter;
import com.syteto.Utils.Constant;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RecyclerView rv_sample_watch_1 = (RecyclerView) findViewById(R.id.rv_sample_watch_1);
        rv_sample_watch_1.setLayoutManager(new GridLayoutManager(this, 2));
        rv_sample_watch_1.setAdapter(new SampleWatchAdapter(this, Constant.first_pos));

        RecyclerView rv_sample_watch_2 = (RecyclerView) findViewById(R.id.rv_sample_watch_2);
        rv_sample_watch_2.setLayoutManager(new GridLayoutManager(this, 2));
        rv_sample_watch_2.setAdapter(new SampleWatchAdapter(this, Constant.sec_pos));

        findViewById(R.id.btn_themes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ThemeActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapters stops their redraw.
        ((RecyclerView) findViewById(R.id.rv_sample_watch_1)).setAdapter(null);
        ((RecyclerView) findViewById(R.id.rv_sample_watch_2)).setAdapter(null);
        super.onDestroy();
    }

    /** Shows the face stored under Settings' head keys as a floating clock. */
    public void callServices() {
        HeadService.start(this);
    }
}
