/*
 * Displays the built-in watch themes as two separate two-column grids and loads or hides the
 * native and banner ads. Each grid gets its own SampleWatchDeActiveAdapter, distinguished only by
 * the Constant value passed in, and both are built once per view inflation with no later refresh.
 */
package com.syteto.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.syteto.Adapters.SampleWatchDeActiveAdapter;
import com.syteto.Utils.Constant;
import com.syteto.Utils.comman;
import com.syteto.pipclock.R;

public class SampleThemeFragment extends Fragment {

    View view;
    RecyclerView rv_sample_watch_1, rv_sample_watch_2;
    SampleWatchDeActiveAdapter adapter_1, adapter_2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sampletheme, container, false);

        rv_sample_watch_1 = (RecyclerView) view.findViewById(R.id.rv_sample_watch_1);
        // Each RecyclerView needs its own LayoutManager, since RecyclerView rejects one already
        // attached to another RecyclerView; that is why lm1 is created separately below.
        RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 2);
        rv_sample_watch_1.setLayoutManager(lm);
        adapter_1 = new SampleWatchDeActiveAdapter(getActivity(), Constant.theme_first_pos);
        rv_sample_watch_1.setAdapter(adapter_1);

        rv_sample_watch_2 = (RecyclerView) view.findViewById(R.id.rv_sample_watch_2);
        RecyclerView.LayoutManager lm1 = new GridLayoutManager(getActivity(), 2);
        rv_sample_watch_2.setLayoutManager(lm1);
        adapter_2 = new SampleWatchDeActiveAdapter(getActivity(), Constant.theme_second_pos);
        rv_sample_watch_2.setAdapter(adapter_2);

        // Runs after both grids are set up and relies on view already being assigned, because it
        // finds both ad views through it.
        loadAds();

        return view;
    }

    private void loadAds() {

        // When isStoreVersion returns true, the native express ad and the banner each get their
        // own request; otherwise both are set to GONE so the layout closes up around the grids.
        if (comman.isStoreVersion(getActivity())) {
            NativeExpressAdView nativeAds = (NativeExpressAdView) view.findViewById(R.id.adView);
            AdRequest adRequest1 = new AdRequest.Builder().build();
            nativeAds.loadAd(adRequest1);

            AdView adView = (AdView) view.findViewById(R.id.adView_banner);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            adView.loadAd(adRequest2);

        } else {

            NativeExpressAdView nativeAds = (NativeExpressAdView) view.findViewById(R.id.adView);
            nativeAds.setVisibility(View.GONE);

            AdView adView = (AdView) view.findViewById(R.id.adView_banner);
            adView.setVisibility(View.GONE);
        }
    }


}
