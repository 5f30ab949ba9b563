/*
 * Shows the user's saved custom clocks in a two-column grid and starts image selection for making
 * a new one. Each resume rescans a clock folder on external storage and keeps only folders that
 * hold every required file. It fills two parallel lists, folder name and last-modified day, which
 * a fresh CustomWatchAdapter receives. The create button checks storage permissions, may show a
 * rationale Snackbar and request them, and opens the gallery picker only once both read and write
 * are granted. The banner ad loads or hides depending on comman.isStoreVersion.
 */
package com.syteto.Fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syteto.Adapters.CustomWatchAdapter;
import com.syteto.Utils.Constant;
import com.syteto.Utils.comman;
import com.syteto.pipclock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CustomThemeFragment extends Fragment {

    /**
     * Root view kept from onCreateView; loadAds and updateRecycleView find their children through
     * it, so both must run after inflation.
     */
    View view;
    RecyclerView rv_sample_watch_1;
    CustomWatchAdapter adapter_1;
    LinearLayout ll_main;
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    private static final int CROP_PIC = 2;
    /**
     * Request code that onRequestPermissionsResult matches to recognize this fragment's storage
     * request.
     */
    private static final int REQUEST_STORAGE = 5;

    /**
     * Parallel lists: index i of list_clock is a folder name and index i of lat_modify is that
     * folder's modification day, so they are cleared and filled together.
     */
    ArrayList<String> list_clock = new ArrayList<>();
    ArrayList<String> lat_modify = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on every resume lets clocks saved while the fragment was paused, such as
        // after returning from the picker, appear without rebuilding the fragment.
        updateRecycleView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_customtheme, container, false);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        view.findViewById(R.id.img_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckForPermission();
            }
        });
        loadAds();
        return view;
    }

    private void loadAds() {
        // When isStoreVersion returns true a banner request is sent; otherwise the banner is set
        // to GONE so it takes no layout space.
        if (comman.isStoreVersion(getActivity())) {
            AdView adView = (AdView) view.findViewById(R.id.adView_banner);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            adView.loadAd(adRequest2);
        } else {
            AdView adView = (AdView) view.findViewById(R.id.adView_banner);
            adView.setVisibility(View.GONE);
        }
    }

    private void updateRecycleView() {
        // Clearing first keeps a rescan from appending the same folders a second time to the
        // earlier results.
        list_clock.clear();
        lat_modify.clear();
        readCreatedClock();
        // When no complete clock is found, the previous adapter stays attached and is told that
        // its lists are now empty, so the screen clears.
        if (list_clock.size() > 0) {
            // Each rescan that finds clocks builds a new two-column GridLayoutManager and adapter,
            // replacing whatever was attached before.
            rv_sample_watch_1 = (RecyclerView) view.findViewById(R.id.rv_sample_watch_1);
            RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 2);
            rv_sample_watch_1.setLayoutManager(lm);
            adapter_1 = new CustomWatchAdapter(getActivity(), list_clock, lat_modify);
            rv_sample_watch_1.setAdapter(adapter_1);
        } else if (adapter_1 != null) {
            adapter_1.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter stops its redraw; the next resume attaches a new one.
        if (rv_sample_watch_1 != null) {
            rv_sample_watch_1.setAdapter(null);
        }
        super.onDestroyView();
    }

    // Collects every complete clock folder under <external storage>/<app name>/clock
    private void readCreatedClock() {
        try {
            // If the clock folder is missing or unreadable, listFiles returns null and the loop
            // throws; the catch below absorbs it, both lists stay empty and nothing is shown.
            String sdCard = Environment.getExternalStorageDirectory().toString();
            String folder = getResources().getString(R.string.app_name);
            File dir = new File(sdCard + "/" + folder + "/clock");
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    // The trailing slash is needed because checkforAllFile appends bare file names
                    // to this path.
                    String FullPath = sdCard + '/' + folder + '/' + "clock" + '/' + f.getName() + '/';
                    if (checkforAllFile(FullPath)) {
                        // A name is added only together with its date below, which keeps the two
                        // lists the same length.
                        list_clock.add(f.getName());
                        Date dt = new Date(f.lastModified());
                        lat_modify.add(DateFormat.format("yyyy-MM-dd", dt).toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // True only if every file listed in Constant.check_file_name exists in the folder
    private boolean checkforAllFile(String fullPath) {
        boolean isAllFileInFolder = false;
        int cnt = 0;
        // Example: with three required names of which two exist, cnt ends at 2, not 3, so the
        // folder is skipped. An empty name list gives cnt 0, equal to length 0, and accepts every
        // folder.
        for (int i = 0; i < Constant.check_file_name.length; i++) {
            File file = new File(fullPath + Constant.check_file_name[i]);
            if (file.exists()) {
                cnt++;
            }
        }
        if (cnt == Constant.check_file_name.length) {
            isAllFileInFolder = true;
        }
        return isAllFileInFolder;
    }

    private void CheckForPermission() {
        // Both read and write must already be granted; if either is missing, the request path is
        // taken.
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            nextActivity();
        } else {
            requestStoragePermissions();
        }
    }

    private void requestStoragePermissions() {
        // shouldShowRequestPermissionRationale is true for a permission the user denied before
        // without choosing never to be asked again; then an indefinite Snackbar explains, and only
        // its OK action sends the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(ll_main, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment's own requestPermissions is used so the answer reaches this
                    // fragment's onRequestPermissionsResult rather than only the activity's.
                    requestPermissions(Constant.PERMISSIONS_STORAGE, REQUEST_STORAGE);
                }
            }).show();
        } else {
            requestPermissions(Constant.PERMISSIONS_STORAGE, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            // When comman.verifyPermissions accepts grantResults, the picker opens at once and
            // completes the original tap; otherwise only a message shows and the user has to tap
            // create again.
            if (comman.verifyPermissions(grantResults)) {
                Snackbar.make(ll_main, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
                nextActivity();
            } else {
                Snackbar.make(ll_main, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void nextActivity() {
        // Picks from external image content with an image MIME type, wrapped in a chooser titled
        // Select File.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Started on the host activity, so the result tagged SELECT_FILE arrives in the activity's
        // onActivityResult, not in this fragment.
        getActivity().startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

}
