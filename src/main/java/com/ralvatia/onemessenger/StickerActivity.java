/*
 * Shows the sticker picker: a tab strip over a ViewPager whose first page holds recent stickers
 * and whose other pages each show one pack folder under the cache's sticker directory. onCreate
 * loads pack categories from stickers.json into the shared Constant.stickerNumber map and builds
 * the tabs and pager through setupTabs. A background SelectedDownload fetches each pack's missing
 * tab icons, queues changed folders in nfileList and posts addNewStickers to append their tabs and
 * pages. The bound message service calls refreshBottomBar with new pack paths, which starts
 * another download. Tab taps and page swipes drive each other, so tab and page indices are kept in
 * step.
 */
package com.ralvatia.onemessenger;

import Interfaces.ServiceRefreshBar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import datastore.StickerValue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;

public class StickerActivity extends AppCompatActivity implements ServiceRefreshBar, TabLayout.OnTabSelectedListener {

    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    ImageView stickerPacksButton;
    StickerGridPager gridPager;
    RelativeLayout showStickerLayout;
    LinearLayout loadingLayout;
    /**
     * Static queue of pack folder paths waiting to get a tab. The download thread adds to it,
     * addNewStickers drains it on the UI thread, and back press and onDestroy clear it.
     * Copy-on-write, so a loop over it sees a snapshot while the other thread adds.
     */
    public static CopyOnWriteArraySet<String> nfileList = new CopyOnWriteArraySet<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean bound = false;
    /**
     * True from doBindService until onStop unbinds, so unbindService is only called after a bind
     * was requested.
     */
    private boolean bindRequested = false;
    /**
     * Set in onCreate so the first onResume skips addNewStickers, because setupTabs has just built
     * every tab.
     */
    private boolean createFlag = false;
    /**
     * Pack folder paths whose icons should exist locally. Filled in onCreate and by
     * refreshBottomBar and only touched on the UI thread; each SelectedDownload works on its own
     * copy.
     */
    private Set<String> packPaths = new HashSet<>();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            etherReceiveMsgServiceClass = ((EtherReceiveMsgServiceClass.LocalBinder) service).getService();
            bound = true;
            // Lets the service call refreshBottomBar on this activity; onStop clears it again.
            etherReceiveMsgServiceClass.setCallbackForBar(StickerActivity.this);
        }

        public void onServiceDisconnected(ComponentName name) {
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };

    private void doBindService() {
        Intent intent = new Intent(this.getApplicationContext(), EtherReceiveMsgServiceClass.class);

        bindRequested = true;
        this.getApplicationContext().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on the SelectedDownload worker thread. For each pack folder it fetches unselected.png
     * and selected.png from Constant.stickerGetUrl plus the folder name when they are missing. It
     * then queues the folder and posts addNewStickers if an icon was fetched or the pager has no
     * page for it. For example, a cats folder that has both icons and is already in the pager
     * queues nothing.
     */
    private void makeHttpRequestSticker(Set<String> filesList) {
        boolean isNeedToUpdate;
        URL url;
        for (String filename : filesList) {
            isNeedToUpdate = false;
            File dir = new File(filename);
            File unselectedFile = new File(filename, "unselected.png");
            // A failed fetch is only printed, and the loop goes on to the next icon and pack.
            if (!unselectedFile.exists()) {
                try {
                    url = new URL(Constant.stickerGetUrl + dir.getName() + "/unselected.png");
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // download the file
                    try (InputStream input = new BufferedInputStream(url.openStream())) {
                        File file = new File(dir, "unselected.png");
                        boolean isFileCreated = false;
                        if (!file.exists()) {
                            isFileCreated = file.createNewFile();
                        }
                        // Bytes are written only when this call created the file; if the file
                        // appeared in the meantime, the existing file is kept and the stream is
                        // closed unread.
                        if (isFileCreated) {
                            try (OutputStream output = new FileOutputStream(file)) {
                                byte data[] = new byte[2048];
                                int count;
                                while ((count = input.read(data)) != -1) {
                                    output.write(data, 0, count);
                                }
                                output.flush();
                            }
                        }
                    }
                    // Reached only when nothing threw, so a failed fetch does not by itself mark
                    // the pack for update.
                    isNeedToUpdate = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File selectedFile = new File(filename, "selected.png");
            if (!selectedFile.exists()) {
                try {
                    url = new URL(Constant.stickerGetUrl + dir.getName() + "/selected.png");
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    try (InputStream input = new BufferedInputStream(url.openStream())) {
                        File file = new File(dir, "selected.png");
                        boolean isFileCreated = false;
                        if (!file.exists()) {
                            isFileCreated = file.createNewFile();
                        }
                        if (isFileCreated) {
                            try (OutputStream output = new FileOutputStream(file)) {

                                byte data[] = new byte[2048];
                                int count;
                                while ((count = input.read(data)) != -1) {
                                    output.write(data, 0, count);
                                }
                                output.flush();
                            }
                        }
                    }
                    isNeedToUpdate = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A pack that already has both icons is still queued when the pager lacks its folder,
            // such as a path added by refreshBottomBar after the pager was built. The check is
            // skipped while no categories are loaded.
            if (Constant.stickerNumber.size() > 0) {
                if (gridPager != null) {
                    if (gridPager.files != null) {
                        File file = new File(filename);
                        if (!gridPager.files.contains(file)) {
                            isNeedToUpdate = true;
                        }
                    }
                }
            }

            if (isNeedToUpdate) {
                nfileList.add(dir.getAbsolutePath());
                // addNewStickers changes tabs and views, so the merge is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addNewStickers();
                    }
                });
            }
        }

    }

    /**
     * Rebuilds every tab and a fresh pager. Tab 0 is the recent tab and tab i (i ≥ 1) is the i-th
     * pack folder, matching StickerGridPager, where page 0 is recent and page i shows files[i-1].
     * Any exception stops setup and is only printed.
     */
    void setupTabs() {

        try {
            tabLayout.removeAllTabs();
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setContentDescription("recent");
            tab.setCustomView(R.layout.downloaded_sticker_layout);
            ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.category);
            imageView.setImageResource(R.drawable.resent_selected);
            tabLayout.addTab(tab);
            // Starts one icon download for packPaths unless one is already running;
            // SelectedDownload clears the shared flag when it ends.
            if (!Constant.isStickerSelectedDownloadStart.get()) {
                Constant.isStickerSelectedDownloadStart.set(true);
                new SelectedDownload(packPaths).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
            File f1 = new File(ApplicationLoader.getContext().getCacheDir() + "/sticker");

            // Keeps only subfolders holding at least one file whose name matches the pattern, such
            // as 12.png, so folders without sticker images get no tab. listFiles returns null when
            // the sticker directory is missing.
            File[] files = f1.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && pathname.listFiles(new FileFilter() {

                        @Override
                        public boolean accept(File pathname2) {
                            return pathname2.getName().matches(".*\\d.png$");
                        }
                    }).length > 0;
                }
            });
            if (files != null) {
                List<File> fileList = new ArrayList<>(Arrays.asList(files));

                for (int i = 0; i < fileList.size(); i++) {
                    String folder_name = fileList.get(i).getAbsolutePath();
                    tab = tabLayout.newTab();
                    // The content description carries the folder path; onTabSelected and
                    // onTabUnselected build icon paths from it.
                    tab.setContentDescription(folder_name);
                    String imgpath = folder_name + "/unselected.png";
                    tab.setCustomView(R.layout.downloaded_sticker_layout);
                    imageView = (ImageView) tab.getCustomView().findViewById(R.id.category);
                    try {
                        Glide.with(this).load(imgpath).dontAnimate().into(imageView);
                    } catch (Exception e) {
                        Log.d("exception", e.getMessage());

                    }
                    tabLayout.addTab(tab);
                }
            }

            SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
            List<String> recentKeys = new CopyOnWriteArrayList<>();
            // Entries are read as a sticker file path, a '#', then a suffix. They are sorted by
            // the text from the last '#' in descending string order, so "a#9" comes before "a#10".
            // A key with no '#' makes substring throw, which ends setup.
            Set<String> set = sharedPreferences.getStringSet("recent", null);
            if (set != null) {
                recentKeys = new ArrayList<>(set);
                Collections.sort(recentKeys, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        lhs = lhs.substring(lhs.lastIndexOf('#'));
                        rhs = rhs.substring(rhs.lastIndexOf('#'));
                        return rhs.compareTo(lhs);
                    }
                });
            }
            // Loops over a copy, so entries can be removed from recentKeys inside the loop without
            // a ConcurrentModificationException.
            List<String> temp = new ArrayList<>(recentKeys);
            // drop recent entries whose sticker file no longer exists
            for (String key : temp) {
                if (!new File(key.substring(0, key.lastIndexOf('#'))).exists()) {
                    recentKeys.remove(key);
                }
            }
            // An empty array gives a pager with only the recent page.
            if (files == null) {
                files = new File[0];
            }
            // The pager copies the list; later packs are added by addNewStickers replacing
            // gridPager.files.
            gridPager = new StickerGridPager(getSupportFragmentManager(), new ArrayList<>(Arrays.asList(files)), this, Constant.stickerNumber, recentKeys);
            viewPager.setAdapter(gridPager);
            if (recentKeys.size() > 0) {
                //if recentKeys is present open recent tab as default else ontab selected first tab listener would be called
                viewPager.setCurrentItem(0);
            } else {
                // The tab listener is registered in onCreate only after setupTabs returns, so
                // tab1.select() alone would not swap icons or move the pager. The two direct calls
                // do that by hand, greying tab 0, which was selected when it was added as the
                // first tab.
                if (tabLayout.getTabCount() > 1) {
                    TabLayout.Tab tab1 = tabLayout.getTabAt(1);
                    TabLayout.Tab tab0 = tabLayout.getTabAt(0);
                    if (tab1 != null && tab0 != null) {
                        onTabUnselected(tab0);
                        onTabSelected(tab1);
                        tab1.select();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs on the UI thread. For each queued folder not yet in the pager, it appends a tab and a
     * page in the same order, so indices still match. While gridPager is null nothing is merged
     * and the paths stay queued.
     */
    void addNewStickers() {

        if (nfileList != null && nfileList.size() > 0) {
            loadingLayout.setVisibility(View.GONE);
            showStickerLayout.setVisibility(View.VISIBLE);
            if (gridPager != null) {
                if (gridPager.files != null) {
                    List<File> files = new ArrayList<>(gridPager.files);
                    TabLayout.Tab tab;
                    ImageView imageView;
                    List<String> composedFileList = new ArrayList<>();
                    // Only the names handled in this loop are removed afterwards, so paths the
                    // download thread adds meanwhile stay queued for the next call. Names already
                    // in the pager are dropped without a new tab.
                    for (String name : nfileList) {
                        File file = new File(name);
                        if (!files.contains(file)) {
                            files.add(file);


                            String folder_name = file.getAbsolutePath();
                            tab = tabLayout.newTab();
                            tab.setContentDescription(folder_name);
                            String imgpath = folder_name + "/unselected.png";
                            tab.setCustomView(R.layout.downloaded_sticker_layout);
                            try {
                                imageView = (ImageView) tab.getCustomView().findViewById(R.id.category);
                                Glide.with(this).load(imgpath).dontAnimate().into(imageView);
                                tabLayout.addTab(tab);
                            } catch (Exception e) {
                                Log.d("exception", e.getMessage());

                            }
                        }
                        composedFileList.add(name);
                    }
                    // Replacing the list and notifying makes getCount include the new pages.
                    gridPager.files = files;
                    gridPager.notifyDataSetChanged();
                    nfileList.removeAll(composedFileList);

                }
            }
        }
    }

    /**
     * Clears the static queue and category map, so the next opening reads stickers.json again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        nfileList.clear();
        Constant.stickerNumber.clear();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_grid);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        stickerPacksButton = (ImageView) findViewById(R.id.sticker_packs);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        showStickerLayout = (RelativeLayout) findViewById(R.id.showSticker);

        // Makes the next onResume skip its merge.
        createFlag = true;
        // Every step below shares one catch: a failure while reading stickers.json also skips tab
        // setup and all listeners.
        try {

            String jsonPath = ApplicationLoader.getContext().getCacheDir().getAbsolutePath() + "/sticker/stickers.json";
            File file = new File(jsonPath);
            if (file.exists()) {
                // The file holds one serialized object whose toString is JSON with a "categories"
                // object mapping each pack key to a name and start and end numbers. When the
                // shared map already has entries nothing is read, and packPaths stays empty.
                if (Constant.stickerNumber.size() == 0) {
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                    JSONObject jsonStickerReader = new JSONObject(ois.readObject().toString());
                    ois.close();
                    JSONObject categoryObj = jsonStickerReader.getJSONObject("categories");
                    Iterator<String> iter = categoryObj.keys();


                    while (iter.hasNext()) {
                        String key = iter.next();
                        JSONObject obj = (JSONObject) categoryObj.get(key);
                        String name = obj.getString("name");
                        int start = obj.getInt("start");
                        int end = obj.getInt("end");
                        StickerValue value = new StickerValue(key, name, start, end);
                        Constant.stickerNumber.put(key, value);
                    }

                    // A pack counts as present when any numbered image from start to end exists in
                    // its folder. For example, start 1 and end 3 checks 1.png, 2.png and 3.png and
                    // stops at the first found. Only present packs go to packPaths for icon
                    // download.
                    for (Map.Entry<String, StickerValue> entry : Constant.stickerNumber.entrySet()) {
                        boolean isFileExist = false;
                        String key = entry.getKey();
                        StickerValue value = entry.getValue();
                        for (int i = value.getStart(); i <= value.getEnd(); i++) {
                            File file1 = new File(ApplicationLoader.getContext().getCacheDir() + "/sticker/" + key + "/" + i + ".png");
                            if (file1.exists()) {
                                isFileExist = true;
                                break;
                            }
                        }
                        if (isFileExist) {
                            packPaths.add(ApplicationLoader.getContext().getCacheDir() + "/sticker/" + key);
                        }
                    }

                }
            }


            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // With no categories, the loading view is shown and no pager is built, so
            // addNewStickers merges nothing.
            if (Constant.stickerNumber != null && Constant.stickerNumber.size() > 0) {
                setupTabs();
            } else {
                showStickerLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // Swipes select the matching tab and the tab listener moves the pager, so both stay on
            // the same index.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (tabLayout.getTabCount() > position) {
                        TabLayout.Tab tab = tabLayout.getTabAt(position);
                        if (tab != null)
                            tab.select();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            tabLayout.setOnTabSelectedListener(this);

            stickerPacksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StickerActivity.this, StickerCategoryPreview.class);
                    startActivity(intent);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the same static state as onBackPressed, for exits that do not go through back.
        Constant.stickerNumber.clear();
        nfileList.clear();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Binds on every resume; onStop unbinds once, guarded by bindRequested.
        doBindService();
        // Later resumes merge whatever is still queued in nfileList.
        if (!createFlag)
            addNewStickers();
        else
            createFlag = false;
        if (Constant.stickerNumber.size() > 0) {
            loadingLayout.setVisibility(View.GONE);
            showStickerLayout.setVisibility(View.VISIBLE);
        } else {
            showStickerLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the callback stops the service from calling refreshBottomBar on a stopped
        // activity.
        if (bindRequested) {
            bindRequested = false;
            this.getApplicationContext().unbindService(serviceConnection);
            if (etherReceiveMsgServiceClass != null) {
                etherReceiveMsgServiceClass.setCallbackForBar(null);
            }
            bound = false;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        String selected = String.valueOf(tab.getContentDescription());
        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.category);
        if (selected.equals("recent")) {
            imageView.setImageResource(R.drawable.resent_selected);
        } else {
            try {
                String path = selected + "/selected.png";
                Glide.with(this).load(path).dontAnimate().into(imageView);
            } catch (Exception e) {
                Log.d("exception", e.getMessage());
            }
        }
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        String selected = String.valueOf(tab.getContentDescription());
        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.category);
        if (selected.equals("recent")) {
            imageView.setImageResource(R.drawable.recent_grey);
        } else {
            try {
                String path = selected + "/unselected.png";
                Glide.with(this).load(path).dontAnimate().into(imageView);
            } catch (Exception e) {
                Log.d("exception", e.getMessage());
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void refreshBottomBar(String filepath) {

        // The service may call from any thread; packPaths and the download flag are only touched on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a download is already running, this filepath is recorded and fetched when that
                // download ends.
                packPaths.add(filepath);
                if (!Constant.isStickerSelectedDownloadStart.get()) {
                    Constant.isStickerSelectedDownloadStart.set(true);
                    new SelectedDownload(packPaths).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        });
    }

    /**
     * doInBackground runs makeHttpRequestSticker on a snapshot of the paths. onPostExecute, on the
     * UI thread, clears the shared running flag and starts a follow-up run when packPaths grew in
     * the meantime.
     */
    private class SelectedDownload extends AsyncTask {

        private Set<String> fileList;

        public SelectedDownload(Set<String> fileList) {
            // Copies the set so later additions to packPaths do not change the running loop.
            this.fileList = new HashSet<>(fileList);
        }

        protected String downloadStickers(String... args) {
            makeHttpRequestSticker(fileList);
            return null;
        }


        protected void finishDownload(String repo) {
            super.onPostExecute(repo);
            Constant.isStickerSelectedDownloadStart.set(false);
            // Example: a run starts with {A}, and refreshBottomBar adds B but sees the flag set.
            // Here {A} lacks B, so a new run gets {A, B}; A's icons now exist, so only B is
            // fetched.
            if (!fileList.containsAll(packPaths)) {
                Constant.isStickerSelectedDownloadStart.set(true);
                new SelectedDownload(packPaths).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return downloadStickers((String[]) args);
        }

        @Override
        protected void onPostExecute(Object repo) {
            finishDownload((String) repo);
        }
    }

}
